/*
 * Builds an Employee from the server's profile response, reading the company, shift and department
 * as nested JSON. Besides returning the employee, it has two side effects: it stores the server's
 * current zone name in Preferences and restores the selected zone, and it pushes the department's
 * notification settings into the shared NotificationSettings instance. Each side effect catches
 * its own errors, so neither can stop the employee from being built. A missing required field
 * anywhere else makes parse return null.
 */
package com.zennera.geofencing.core.parsers;

import android.text.TextUtils;

import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.NotificationSettings;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.IJsonParser;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;
import com.zennera.geofencing.ui.other.Statics;

import org.json.JSONObject;

public class WebEmployeeParser implements IJsonParser<Employee> {
    /**
     * Matches mode names regardless of case, and any unknown value falls to "1"; for example,
     * "only_master" gives "2" and "SOMEWHERE" gives "1".
     */
    private String mapVerificationMode(final String value) {
        return switch (value.toUpperCase()) {
            case "ANYWHERE" -> String.valueOf(0);
            case "ONLY_MASTER" -> String.valueOf(2);
            case "ALL_ASSIGNED_ZONES" -> String.valueOf(3);
            case "ONLY_FROM_IN_ZONE" -> String.valueOf(4);
            default -> String.valueOf(1);
        };
    }

    @Override
    public Employee parse(ResponseData responseData) {
        Employee result = null;
        try {
            JSONObject ob = new JSONObject(responseData.getBody());
            // company, shift and department are required, and if any is missing or cannot be
            // parsed, parse returns null.
            JSONObject companyObject = new JSONObject(ob.getString("company"));
            JSONObject shiftObject = new JSONObject(ob.getString("shift"));
            JSONObject departmentObject = new JSONObject(ob.getString("department"));
            String firstName = ob.getString("first_name");
            String lastName = ob.getString("last_name");
            String uuid = ob.getString("uuid");
            String name = firstName.concat(" ").concat(lastName);
            String mobile = ob.getString("phone");
            String company = companyObject.getString("name");
            String department = departmentObject.getString("name");
            String is_checked_in = ob.getString("isCheckedIn");
            // optString gives "" when in_loc_name is absent, which skips the preference update
            // below.
            String inLocName = ob.optString("in_loc_name");
            String otpCode = ob.getString("used_otp_code");
            String avatar = ob.optString("picture");
            String companyLogo = companyObject.optString("logo");
            String checkInVerificationMode = mapVerificationMode(ob.getString("check_in_verification"));
            String checkOutVerificationMode = mapVerificationMode(ob.getString("check_out_verification"));
            String isRealTime = ob.getString("is_real_time");
            String shiftTimes = shiftObject.getString("shift_times");
            // The shift name comes from the shift's first_name key and is empty when that key is
            // absent.
            String shiftName = shiftObject.optString("first_name");
            String zones = ob.getString("zones");
            String enforceQRCode = departmentObject.getString("enforce_qrcode");
            // Remember the zone name reported by the server
            try {
                // Runs only after every required field has been read, so a response missing one
                // leaves Preferences untouched.
                if (!TextUtils.isEmpty(inLocName)) {
                    Preferences.getInstance().setCheckZoneName(inLocName);
                    Statics.restoreSelectedZone();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A missing notifications_settings key throws into the inner catch, leaving the
                // previous settings in place.
                String jsonNotificationsSettings = departmentObject.getString("notifications_settings");
                // Blank settings change nothing; when settings are present, each absent key falls
                // back to its default, which is true for every flag and 30 for both durations.
                if (!Statics.isBlank(jsonNotificationsSettings, true)) {
                    JSONObject opt = new JSONObject(jsonNotificationsSettings);
                    NotificationSettings.getInstance()
                            .setCheckInAlert(opt.optBoolean("checkInReminder", true))
                            .setCheckOutAlert(opt.optBoolean("checkOutReminder", true))
                            .setOutOfZoneWarning(opt.optBoolean("outOfZoneWarning", true))
                            .setOutOfZoneCheckout(opt.optBoolean("outOfZoneForceStop", true))
                            .setOutOfZoneCheckoutMinutes(opt.optInt("outOfZoneForceStopDuration", 30))
                            .setGpsDisabledWarning(opt.optBoolean("gpsDisableWarning", true))
                            .setGpsDisabledCheckout(opt.optBoolean("gpsDisableForceStop", true))
                            .setGpsDisabledCheckoutMinutes(opt.optInt("gpsDisableForceStopDuration", 30));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Blank avatar and logo values become the empty string.
            avatar = Statics.isBlank(avatar, true) ? "" : avatar;
            companyLogo = Statics.isBlank(companyLogo, true) ? "" : companyLogo;
            result = new Employee(uuid, name, mobile, company, department, is_checked_in, otpCode, avatar, companyLogo, checkInVerificationMode, checkOutVerificationMode, isRealTime, shiftTimes, shiftName, zones, enforceQRCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
