/*
 * Static helpers and process-wide state for zone checks, image caching with colour extraction,
 * alarm scheduling, dialogs and formatting. Zone logic reads the current employee's check-in and
 * checkout verification codes, obtained through getAppChecks and getEmployee. Codes 0–4 are named
 * in getModeName, and getZones turns a code into a zone list. updateAutoZone, restoreSelectedZone
 * and resolveZoneName read and write the shared autoZone, selectedZone and cachedZoneName fields.
 * The alarm helpers each build an Intent for a receiver class and request code. Scheduling,
 * checking and cancelling therefore act on the same PendingIntent only when given the same pair.
 */
package com.zennera.geofencing.ui.other;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import androidx.palette.graphics.Palette;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppChecks;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.LatLng;
import com.zennera.geofencing.core.objects.Zone;
import com.zennera.geofencing.lib_zennera.androidz.AndroidListenerExecutor;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.FileTools;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.tools.Common;
import com.zennera.geofencing.lib_zennera.javaz.tools.Converter;
import com.zennera.geofencing.services.CheckoutReceiver;
import com.zennera.geofencing.services.LocationStateChanged;
import com.zennera.geofencing.services.LocationWarningReceiver;
import com.zennera.geofencing.services.ShiftNotificationReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class Statics {

    /**
     * Maps each Calendar weekday constant to the day before it, wrapping Monday back to Sunday. It
     * is filled once in the static block and read only by getPreviousDay.
     */
    private static final HashMap<Integer, Integer> previousDay;

    /**
     * Zone that updateAutoZone last matched the location to. It is null when nothing matched, when
     * the mode is 0, or before any update.
     */
    public static Zone autoZone;

    /**
     * Zone restored by restoreSelectedZone from the stored check zone name. isZoneAllowed and
     * updateAutoZone use it in mode 4 while checked in.
     */
    public static Zone selectedZone;

    /**
     * Name copied from autoZone by updateAutoZone in force-QR mode. resolveZoneName tries it
     * before anything else.
     */
    public static String cachedZoneName;

    /**
     * updateAutoZone declares a local variable with the same name, so that method does not write
     * this field.
     */
    public static int zoneType;

    public static boolean enabled;

    static {
        previousDay = new HashMap<>();
        previousDay.put(Calendar.MONDAY, Calendar.SUNDAY);
        previousDay.put(Calendar.TUESDAY, Calendar.MONDAY);
        previousDay.put(Calendar.WEDNESDAY, Calendar.TUESDAY);
        previousDay.put(Calendar.THURSDAY, Calendar.WEDNESDAY);
        previousDay.put(Calendar.FRIDAY, Calendar.THURSDAY);
        previousDay.put(Calendar.SATURDAY, Calendar.FRIDAY);
        previousDay.put(Calendar.SUNDAY, Calendar.SATURDAY);
    }

    /**
     * Icon choice for showDialog. NONE carries 0 and makes showDialog skip setIcon entirely.
     */
    public enum AlertDialogType {
        NONE(0),
        ALERT(android.R.drawable.ic_dialog_alert),
        INFO(android.R.drawable.ic_dialog_info);

        private final int iconRes;

        public int getIconRes() {
            return iconRes;
        }

        AlertDialogType(int iconRes) {
            this.iconRes = iconRes;
        }
    }


    /**
     * Before Android 12 (S), exact alarms need no runtime grant, so the answer is true. From S on,
     * AlarmManager is asked.
     */
    public static boolean canScheduleExact(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }

        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        return alarmManager.canScheduleExactAlarms();
    }

    /**
     * Returns false for a null location. For mode 0, getZones returns null, so any non-null
     * location passes. Otherwise the point must lie inside one of that mode's zones.
     */
    public static boolean isLocationAllowed(int zoneMode, LatLng location) {
        if (location == null) {
            return false;
        }
        ArrayList zones = getZones(zoneMode);
        // No zone list means the location is not restricted
        return zones == null || Zone.isInAnyZone(location, zones);
    }


    /**
     * Only the first non-whitespace character is checked; nothing is parsed. For example, "  {abc"
     * counts as an object.
     */
    public static boolean isJsonObject(String value) {
        return value != null && value.trim().startsWith("{");
    }


    public static boolean isJsonArray(String value) {
        return value != null && value.trim().startsWith("[");
    }

    /**
     * Restricts only while checked in under mode 4 with a zone selected. In that case the zone
     * must carry the same name as selectedZone. Every other state returns true, for example not
     * checked in at all.
     */
    public static boolean isZoneAllowed(int zoneMode, Zone zone) {
        if (!getAppChecks().isCheckedIn()) {
            return true;
        }
        if (zoneMode != 4) {
            return true;
        }
        if (selectedZone == null) {
            return true;
        }
        return selectedZone.getName().equals(zone.getName());
    }

    public static boolean isJson(String value) {
        return isJsonObject(value) || isJsonArray(value);
    }

    /**
     * Counts null, the literal text "null" and "" as empty, but a string of spaces such as "  " is
     * not empty here.
     */
    public static boolean isEmpty(String value) {
        return isBlank(value, false);
    }


    /**
     * With checkEmptyString true, whitespace-only text also counts as blank. For example,
     * isBlank(" ", true) is true, while isBlank(" ", false) is false.
     */
    public static boolean isBlank(String value, boolean checkEmptyString) {
        return value == null || value.equals("null") || (checkEmptyString ? value.trim().equals("") : value.equals(""));
    }


    private static void savePalette(Palette palette) {
        if (palette == null) return;
        int backGroundColor = 0;
        if (palette.getDominantSwatch() != null) {
            backGroundColor = palette.getDominantSwatch().getRgb();
        }
        // Each color falls back to the one before it when a swatch is missing, so the stored
        // color1 is the first available of the dark vibrant, muted and dominant swatches, or 0.
        int hexFromMuted = backGroundColor, hexFromDark = 0;
        if (palette.getMutedSwatch() != null) {
            hexFromMuted = palette.getMutedSwatch().getRgb();
        }
        hexFromDark = hexFromMuted;
        if (palette.getDarkVibrantSwatch() != null) {
            hexFromDark = palette.getDarkVibrantSwatch().getRgb();
        }

        // color2 is taken from the vibrant swatch, else from the light vibrant one, else it is 0.
        int textColor = 0;
        if (palette.getLightVibrantSwatch() != null) {
            textColor = palette.getLightVibrantSwatch().getRgb();
        }

        int secondaryColor = textColor;
        if (palette.getVibrantSwatch() != null) {
            secondaryColor = palette.getVibrantSwatch().getRgb();
        }
        // Stored colours are reset first, then both new values are written.
        Preferences.getInstance().resetColors();

        // Integer.toHexString writes the ARGB int without a prefix. For example, opaque 0xFF336699
        // becomes "ff336699", and 0 becomes "0".
        String primaryColorHex = Integer.toHexString(hexFromDark);
        String secondaryColorHex = Integer.toHexString(secondaryColor);
        Preferences.getInstance().setColor1(primaryColorHex);
        Preferences.getInstance().setColor2(secondaryColorHex);

    }


    /**
     * Starts palette extraction when asked, then shows the image from the cached file
     * fileName.ext. It runs as the saver's callback in loadImage.
     */
    private static void saveAndShowImage(boolean savePalette, Context context, String fileName, String ext, ImageView target, String url, Bitmap bitmap) {
        if (savePalette) extractPalette(bitmap);
        FileTools.loadCachedImage(context, fileName, ext, target);
    }

    /**
     * Palette generation is asynchronous, and savePalette runs in its callback. Null or recycled
     * bitmaps are skipped, and exceptions are printed rather than thrown.
     */
    public static void extractPalette(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                Palette.from(bitmap).generate(palette -> savePalette(palette));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Derives a cache file name from the trimmed prefix plus Common.extractClassName(url), with
     * the extension from getFileExtension defaulting to "jpg". It then either shows the cached
     * file or downloads it, and extracts colours only after a download.
     */
    public static void loadImage(String url, ImageView target, String prefix, boolean savePalette) {
        if (url == null) url = "";
        url = url.trim();
        if (prefix == null) prefix = "";
        prefix = prefix.trim();
        // An underscore is added only when the prefix is not empty. For example, "logo" becomes
        // "logo_", and "" stays "".
        prefix += prefix.length() > 0 ? "_" : "";
        LoggerService.getInstance().log(url);
        Context context = target.getContext();
        String imageLink = url.trim();
        String fileName = prefix + Common.extractClassName(imageLink);
        String extension = getFileExtension(imageLink);
        String ext = extension.equals("") ? "jpg" : extension;


        // A cached file wins, with no download. This branch never calls extractPalette, even when
        // savePalette is true.
        if (FileTools.hasFile(context, fileName, ext)) {
            FileTools.loadCachedImage(context, fileName, ext, target);
        } else if (!TextUtils.isEmpty(imageLink)) {
            FileTools.PicassoImageSaver saver = FileTools.createImageSaver(context, imageLink, fileName, ext);
            saver.setCallback((url1, bitmap) -> saveAndShowImage(savePalette, context, fileName, ext, target, (String) url1, (Bitmap) bitmap));
            saver.start();
        }
    }


    /**
     * Outside force-QR mode, autoZone is cleared and recomputed from the current verification
     * codes. In force-QR mode, autoZone is left as it is and only its name is mirrored into
     * cachedZoneName.
     */
    public static void updateAutoZone(LatLng location) {
        if (!getAppChecks().isForceQr()) {
            autoZone = null;
            int zoneId = getCurrentZoneId();
            int zoneType = getCurrentZoneType();
            // Mode 0 means anywhere, so no zone is matched and autoZone stays null.
            if (zoneType == 0) return;
            boolean checkedIn = getAppChecks().isCheckedIn();
            // Only the case of checked in, checkout mode 4 and a check-in mode of 0 leaves nothing
            // to match. There getCurrentZoneId returns 0 and the method stops with autoZone null.
            boolean hasZoneToMatch = !checkedIn || zoneType != 4 || zoneId != 0;
            if (!hasZoneToMatch) return;

            // While checked in under mode 4, the selected zone is used directly and no zone list
            // is searched.
            boolean containedLocally = checkedIn && zoneType == 4 && selectedZone != null;
            if (containedLocally) {
                autoZone = selectedZone;
                return;
            }

            ArrayList<Zone> zones = getZones(zoneType);
            // Searches the list for the mode; getZones maps mode 4 to the check-in mode.
            autoZone = Zone.findZoneContaining(location, zones);
        } else {
            cachedZoneName = autoZone != null ? autoZone.getName() : null;
        }
    }


    /**
     * An empty stored name clears selectedZone. A new lookup runs only when the stored name
     * differs from the current selection. That lookup uses getCurrentZoneId as the mode, which is
     * the check-in code while checked in.
     */
    public static void restoreSelectedZone() {
        String zoneName = Preferences.getInstance().getCheckZoneName();


        if (TextUtils.isEmpty(zoneName)) {
            selectedZone = null;
        } else if (selectedZone == null || !selectedZone.getName().equals(zoneName)) {
            int zoneId = getCurrentZoneId();
            selectedZone = findZoneByName(zoneId, zoneName);
        }
    }

    /**
     * Ищет зону в списке по её уникальному имени.
     *
     * @param zoneMode режим, по которому выбирается список зон для поиска
     * @param name   имя искомой зоны (может быть null или пустым)
     * @return найденный объект Zone, или null, если ничего не найдено
     */
    public static Zone findZoneByName(int zoneMode, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }

        ArrayList<Zone> zones = getZones(zoneMode);


        if (zones == null || zones.isEmpty()) {
            return null;
        }

        // Проходимся по всем зонам в списке
        for (Zone zone : zones) {

            // With duplicate names the first zone in list order is returned. A zone whose name is
            // null never matches.
            if (name.equals(zone.getName())) {
                return zone;
            }
        }

        return null;
    }

    /**
     * Ищет зону в списке по её уникальному идентификатору (qrCode).
     *
     * @param zoneMode режим, по которому выбирается список зон для поиска
     * @param id     идентификатор искомой зоны (может быть null или пустым)
     * @return найденный объект Zone, или null, если ничего не найдено
     */
    public static Zone findZoneById(int zoneMode, String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }

        // Mode 0 gives a null list here, so the lookup returns null.
        ArrayList<Zone> zones = getZones(zoneMode);

        if (zones == null || zones.isEmpty()) {
            return null;
        }

        // Проходимся по всем зонам в списке
        for (Zone zone : zones) {

            // Сравниваем идентификатор зоны (qrCode) с искомым id
            if (id.equals(zone.getQrCode())) {
                return zone;
            }
        }

        return null;
    }


    public static double computeRatio(double radius, double a, double b) {
        return 0;
    }


    public static double computeDistance(double lat1, double lon1, double lat2) {
        return 0;
    }

    /**
     * While checked in this is the checkout verification code, and otherwise the check-in code.
     * Converter.parseInt turns the stored string into the number.
     */
    public static int getCurrentZoneType() {
        String res = getAppChecks().isCheckedIn() ? getEmployee().getCheckoutVerification() : getEmployee().getCheckInVerification();

        return Converter.parseInt(res);
    }


    /**
     * A null or whitespace-only name becomes "". Any other name comes back trimmed.
     */
    public static String trimOrEmpty(double radius, String zoneName) {
        zoneName = zoneName != null ? zoneName.trim() : zoneName;
        return TextUtils.isEmpty(zoneName) ? "" : zoneName;
    }

    /**
     * Reads the opposite field from getCurrentZoneType. While checked in it is the check-in code,
     * and otherwise the checkout code.
     */
    public static int getCurrentZoneId() {
        String res = getAppChecks().isCheckedIn() ? getEmployee().getCheckInVerification() : getEmployee().getCheckoutVerification();
        return Converter.parseInt(res);
    }


    /**
     * Mode 4 is first replaced by the check-in code. Mode 0 gives null, meaning unrestricted.
     * Modes 1, 2 and 3 pick the non-master zones, the master zone alone, or all zones. Any other
     * code gives an empty list. For example, mode 4 with a check-in code of "2" yields the master
     * zone. A check-in code of "4" falls to the default and yields an empty list.
     */
    public static ArrayList getZones(int zoneMode) {
        if (zoneMode == 4) {
            zoneMode = Converter.parseInt(getEmployee().getCheckInVerification());
        }

        ArrayList target = null;

        if (zoneMode != 0) {
            AppChecks applicationSettings = getAppChecks();
            switch (zoneMode) {
                case 1:
                    target = applicationSettings.getZonesWithoutMaster();
                    break;
                case 2:
                    // Wraps the master zone in a mutable one-element list so callers get the same
                    // ArrayList type as the other branches.
                    target = new ArrayList<>(Collections.singletonList(applicationSettings.getMasterZone()));
                    break;
                case 3:
                    target = applicationSettings.getZones();
                    break;
                default:
                    target = new ArrayList<>();
                    break;
            }
        }
        return target;
    }

    public static Calendar getCalendarAfterMillis(long delayMillis) {
        // Integer division drops partial seconds, so 1999 ms schedules 1 s ahead.
        return getCalendarAfterSeconds((int) (delayMillis / 1000));
    }

    public static Calendar getCalendarAfterSeconds(int delaySeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, delaySeconds);
        return calendar;
    }



    /**
     * From Android 12, exact timing is used only when exact alarms are permitted, and the inexact
     * set is used otherwise. On 6.0 to 11, the exact alarm also fires in idle mode. Older versions
     * use setExact. A null AlarmManager does nothing.
     */
    public static void setAlarm(Context context, int type, long triggerAtTime, PendingIntent operation) {
        AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alm.canScheduleExactAlarms()) {
                    alm.setExactAndAllowWhileIdle(type, triggerAtTime, operation);
                } else {
                    alm.set(type, triggerAtTime, operation);
                }
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                alm.setExactAndAllowWhileIdle(type, triggerAtTime, operation);
            } else {
                alm.setExact(type, triggerAtTime, operation);
            }
        }
    }



    public static void scheduleBroadcast(Context context, Calendar calendar,
                                         Class<?> receiverClass, int requestCode, Bundle data) {
        // FLAG_UPDATE_CURRENT makes a later call with the same receiver and request code replace
        // the extras of the existing PendingIntent. Extras do not count toward Intent matching.
        int flags = AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intent = new Intent(context, receiverClass);
        if (data != null) {
            intent.putExtras(data);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        // RTC_WAKEUP uses wall-clock time from the Calendar and wakes the device when it fires.
        setAlarm(context, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Verification is demanded only in force-QR mode, and never for mode 0.
     */
    public static boolean isVerificationRequired(int zoneMode) {
        return getAppChecks().isForceQr() && zoneMode != 0;
    }

    public static boolean isCheckInVerificationRequired() {
        return isVerificationRequired(Converter.parseInt(getEmployee().getCheckInVerification()));
    }

    public static boolean isCheckoutVerificationRequired() {
        Employee employee = getEmployee();
        int checkInMode = Converter.parseInt(employee.getCheckInVerification());
        int checkoutMode = Converter.parseInt(employee.getCheckoutVerification());
        // Checkout mode 4 needs verification only if check-in had a mode. For example, checkout 4
        // with check-in 0 returns false.
        return isVerificationRequired(checkoutMode) && (checkoutMode != 4 || checkInMode != 0);
    }

    public static boolean isCurrentVerificationRequired() {
        return getAppChecks().isCheckedIn() ? isCheckoutVerificationRequired() : isCheckInVerificationRequired();
    }

    /**
     * Builds an Intent that matches the one from scheduleBroadcast; extras are left out because
     * they do not affect matching. Both the alarm and the PendingIntent are cancelled, so
     * isBroadcastScheduled then reports false.
     */
    public static void cancelBroadcast(Context context, Class<?> receiverClass, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, receiverClass);
        int flags = AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public static boolean isBroadcastScheduled(Context context, Class<?> receiverClass, int requestCode) {
        Intent intent = new Intent(context, receiverClass);
        // FLAG_NO_CREATE returns null instead of creating one. The result says whether a matching
        // PendingIntent exists, which can outlive an alarm that has already fired.
        int flags = AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_NO_CREATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        return pendingIntent != null;
    }

    /**
     * Cancels every notification of the app, besides the scheduled checkout, the location warning
     * and the shift alarms.
     */
    public static void stopReceivers(Context context) {
        CheckoutReceiver.cancelScheduledCheckout(context);
        LocationWarningReceiver.cancelWarning(context);
        ShiftNotificationReceiver.cancelShiftAlarms(context);
        NotificationManagerCompat.from(context).cancelAll();
    }


    /**
     * Unlike stopReceivers, this leaves shift alarms in place and removes only notification ids
     * 3000 and LocationStateChanged.popupNoteId.
     */
    public static void cancelTrackingAlerts(Context context) {
        CheckoutReceiver.cancelScheduledCheckout(context);
        LocationWarningReceiver.cancelWarning(context);
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.cancel(3000);
        manager.cancel(LocationStateChanged.popupNoteId);
    }

    public static int dpToPx(Context context, float dp) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Scales by the density relative to 160 dpi. For example, 10 dp on a 480 dpi screen gives
        // round(10 × 3) = 30 px.
        return Math.round(dp * (dpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static AppChecks getAppChecks() {
        return AppService.getInstance().getChecks();
    }

    /**
     * Hours appear only when non-zero, and minutes and seconds are padded to two digits. For
     * example, 3725 gives "1:02:05", and 125 gives "02:05". Locale.US keeps the digits ASCII.
     */
    public static String formatDuration(long seconds) {
        Locale loc = Locale.US;
        int hours = (int) Math.floor(seconds / 3600d);
        int minutes = (int) Math.floor((seconds - hours * 3600L) / 60d);
        int secs = (int) (seconds - (hours * 3600L) - minutes * 60L);
        return hours > 0 ? hours + ":" + String.format(loc, "%02d", minutes) + ":" + String.format(loc, "%02d", secs) : String.format(loc, "%02d", minutes) + ":" + String.format(loc, "%02d", secs);
    }

    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int extensionIndex = path.lastIndexOf('.');
        // A dot at index 0 or at the end yields "". For example, ".png" and "a." give "", while
        // "img.tar.gz" gives "gz".
        if (extensionIndex > 0 && extensionIndex < path.length() - 1) {
            return path.substring(extensionIndex + 1);
        }
        return "";
    }

    /**
     * In force-QR mode it first tries cachedZoneName, then selectedZone if the location lies
     * inside it. Otherwise it searches every assigned zone. Failing that, it reports "Offline"
     * when there is no network, or asks fetchLocationName with the same action. Each path reports
     * through the action only once.
     */
    public static void resolveZoneName(Context context, LatLng location, Action<String> action) {
        if (getAppChecks().isForceQr()) {
            String zoneName = cachedZoneName;
            if (TextUtils.isEmpty(zoneName)) {
                if (selectedZone != null && Zone.containsPoint(location, selectedZone)) {
                    zoneName = selectedZone.getName();
                }
            }
            if (!TextUtils.isEmpty(zoneName)) {
                AndroidListenerExecutor.postAction(action, zoneName);
                return;
            }
        }
        // The service is initialised with this context before AppService.getInstance is read on
        // the next line.
        AppServiceFactory.init(context);
        Zone zone = Zone.findZoneContaining(location, AppService.getInstance().getChecks().getZones());
        if (zone != null) {
            AndroidListenerExecutor.postAction(action, zone.getName());
            return;
        }
        if (!AndroidTools.isNetworkAvailable(context)) {
            AndroidListenerExecutor.postAction(action, "Offline");
            return;
        }
        AppService.getInstance().fetchLocationName(location, action);
    }


    public static int getNotificationIcon() {
        return R.drawable.notification_icon;
    }


    /**
     * Codes outside 0–4 give an empty string.
     */
    public static String getModeName(int zoneMode) {
        String res = "";
        switch (zoneMode) {
            case 0:
                res = "Anywhere";
                break;
            case 1:
                res = "All zones except master";
                break;
            case 2:
                res = "Only master";
                break;
            case 3:
                res = "All assigned zones";
                break;
            case 4:
                res = "Only from in zone";
                break;
        }
        return res;
    }

    public static void showAlert(Context context, CharSequence title, CharSequence text, AlertDialogType alertDialogType) {
        // Passes no button text and no listener, so the dialog gets the default OK button that
        // simply closes it.
        showDialog(context, title, text, null, null, alertDialogType);
    }

    public static void showDialog(Context context, CharSequence title, CharSequence text, CharSequence positiveText, DialogInterface.OnClickListener onClickListener, AlertDialogType type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }

        if (text != null && text.length() > 0) {
            builder.setMessage(text);
        }

        // A null or empty button label falls back to the R.string.OK resource.
        positiveText = positiveText == null || positiveText.length() == 0 ? context.getResources().getString(R.string.OK) : positiveText;

        builder.setPositiveButton(positiveText, onClickListener);

        if (type != AlertDialogType.NONE) {
            builder.setIcon(type.getIconRes());
        }
        builder.show();
    }




    /**
     * Unknown values give -1. For example, Calendar.MONDAY gives Calendar.SUNDAY, and
     * Calendar.SUNDAY gives Calendar.SATURDAY.
     */
    public static int getPreviousDay(int day) {
        Integer result = null;
        if (previousDay.containsKey(day))
            result = previousDay.get(day);
        return result == null ? -1 : result;
    }


    /**
     * Follows checks, then logic, then employee model, then employee on the current AppService;
     * nothing is cached here.
     */
    public static Employee getEmployee() {
        return Statics.getAppChecks().getLogic().getEmployeeModel().getEmployee();
    }


    public static String getOutOfFenceText(double distance) {
        return formatOutOfFence(distance, null);
    }

    public static String formatOutOfFence(double distance, String zoneName) {
        return "Out of fence!";

    }

    /**
     * Numbers run Monday = 1 to Sunday = 7, unlike the Calendar constants, where SUNDAY is 1.
     * Passing Calendar.MONDAY (2) here yields "Tuesday".
     */
    public static String getDayName(int dayNumber) {
        String[] days = {
                "Monday",   // Понедельник - 1
                "Tuesday",  // Вторник - 2
                "Wednesday", // Среда - 3
                "Thursday", // Четверг - 4
                "Friday",   // Пятница - 5
                "Saturday", // Суббота - 6
                "Sunday"    // Воскресенье - 7
        };

        if (dayNumber >= 1 && dayNumber <= 7) {
            return days[dayNumber - 1];
        } else {
            return "Invalid day number";
        }
    }
}
