/*
 * Rebuilds a single Record from the server's reply to a check, taking the position and date from
 * the check-out side when it is present and from the check-in side otherwise. A missing required
 * key or a malformed nested location makes parse return null.
 */
package com.zennera.geofencing.core.parsers;

import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.IJsonParser;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;
import com.zennera.geofencing.ui.other.Statics;

import org.json.JSONObject;

public class WebResultRecordParser implements IJsonParser<Record> {
    @Override
    public Record parse(ResponseData responseData) {
        Record result = null;
        try {
            JSONObject ob = new JSONObject(responseData.getBody());
            // An empty check_out_geocode_data means the record is still checked in, so the
            // check-in location and date_in are used and the check type is "1".
            boolean isCheckedIn = Statics.isEmpty(ob.optString("check_out_geocode_data"));
            JSONObject objectLocation = new JSONObject(ob.getString(isCheckedIn ? "check_in_geocode_data" : "check_out_geocode_data"));
            String id = ob.getString("id");
            String empId = ob.getString("employee_id");
            String lat = objectLocation.getString("lat");
            String lng = objectLocation.getString("lng");
            String checkType = isCheckedIn ? "1" : "0";
            String date = ob.getString(isCheckedIn ? "date_in" : "date_out");
            // A missing feedback becomes "None".
            String reason = ob.optString("feedback", "None");
            String isRealTime = ob.getString("is_real_time");
            // Apart from the id, employee id, position, check type, date, feedback and real-time
            // flag, every argument is a fixed literal.
            result = new Record(id, empId, "1", lat, lng, "0", checkType, "0", date, reason, "None", "0", "0", isRealTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
