/*
 * Keeps one weekly wall-clock alarm per valid shift and turns each firing into a check-in or
 * check-out reminder. refreshShiftAlarms clears request codes 5001 to 5100, then arms one alarm
 * per shift from 5001 upward, packing the shift day, time, status and request code into the intent
 * extras. When an alarm fires, onReceive rebuilds the Shift from those extras and re-arms it a
 * week ahead under the same request code. It then posts the reminder only when the employee's
 * check-in state and the reminder settings call for it. Every reminder shares notification id
 * 5000.
 */
package com.zennera.geofencing.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppChecks;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.NotificationSettings;
import com.zennera.geofencing.core.objects.Shift;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.ui.activities.MainActivity;
import com.zennera.geofencing.ui.other.Statics;

import java.util.ArrayList;
import java.util.Calendar;

/**
 *
 * Broadcast receiver invoked by the weekly shift alarms, used to remind the employee
 * to check in or check out with a popup notification.
 *
 */
public class ShiftNotificationReceiver extends BroadcastReceiver {

    /***
     * Cancel any active popup notification
     * @param context   Target context
     */
    public static void cancelShiftNotification(@NonNull final Context context) {

        // Cancel any previous popup notifications
        NotificationManagerCompat.from(context).cancel(5000);
    }

    /***
     * Cancel all registered alarm manager for active employee
     * @param context   Target context
     */
    public static void cancelShiftAlarms(@NonNull Context context) {

        // AlarmManager.cancel matches on intent component and request code, not extras, so a bare
        // intent for this receiver is enough to cancel each alarm.
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ShiftNotificationReceiver.class);

        int flags = AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancels exactly request codes 5001 through 5100, the range that refreshShiftAlarms hands
        // out.
        for (int i = 1; i <= 100; i++) {

            mgr.cancel(PendingIntent.getBroadcast(
                    context,
                    (5000 + i),
                    intent,
                    flags));
        }
    }

    /**
     * Build up a shift checkin or checkout notification if feasible
     * @param context   Target context
     */
    private void showShiftNotification(@NonNull final Context context, final int shiftStatus) {

        // Without POST_NOTIFICATIONS the reminder is skipped; the alarm was already re-armed by
        // onReceive.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

            LoggerService.logMessage("ShiftNotificationRec",
                    "Popup notification failed: 'Post_Notifications' permission is not granted!");
            return;
        }

        // Status 1 means check-in; any other status is treated as check-out.
        boolean checkIn = (shiftStatus == 1);

        // The reminder is skipped when it is not needed: status 1 while already checked in, or a
        // check-out status while not checked in.
        if (checkIn == AppChecks.getInstance().isCheckedIn()){

            LoggerService.logMessage("ShiftNotificationRec",
                    "Popup notification failed: no employee found!");
            return;
        }

        // Each direction has its own user switch.
        NotificationSettings settings = NotificationSettings.getInstance();

        if (checkIn){

            if (!settings.isCheckInAlert()) {

                LoggerService.logMessage("ShiftNotificationRec",
                        "Popup notification muted: checkIn reminder is off!");
                return;
            }

        } else {

            if (!settings.isCheckOutAlert()) {

                LoggerService.logMessage("ShiftNotificationRec",
                        "Popup notification muted: checkout reminder is off!");
                return;
            }
        }

        // Tapping the reminder opens MainActivity in a new task and clears any existing one.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int flags = AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);

        String title;
        String message;

        if (checkIn) {
            title = "CheckIn Reminder";
            message = "Good day! Please remember to check-in for work today.";
        } else {
            title = "CheckOut Reminder";
            message = "Good day! Please remember to check-out before you leave today.";
        }

        // Build a high priority notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "WMS_SHIFT")
                .setSmallIcon(Statics.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(PendingIntent.getActivity(context, 5000, intent, flags))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        // Id 5000 is shared by this notify call, cancelShiftNotification and the content
        // PendingIntent, so a new reminder replaces the previous one.
        NotificationManagerCompat.from(context).notify(5000, builder.build());
    }

    /**
     * Refresh shift alarm to re-launch new schedule in the upcoming week
     * @param context   Target context
     */
    public static void refreshShiftAlarms(@NonNull Context context) {

        // Cancelling comes first, so alarms for removed shifts stop, and with no employee every
        // alarm stays cleared.
        LoggerService.logMessage("ShiftNotificationRec", "Refresh shift alarms in process..");

        cancelShiftAlarms(context);

        if (!AppChecks.getInstance().hasEmployee()) {

            LoggerService.logMessage("ShiftNotificationRec",
                    "Refresh shift alarms failed: no employee found!");
            return;
        }

        ArrayList<Shift> scheduleData = AppChecks.getInstance().getShifts();

        // One calendar is reused for all shifts; setShiftAlarm resets it to the current time each
        // time, so no date carries over from one shift to the next.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // The counter only moves on for valid shifts, so codes stay contiguous: shifts [valid,
        // error, valid] get 5001 and 5002.
        int requestCode = 1;

        for (Shift shift : scheduleData) {

            if (shift.hasError()){

                continue;
            }

            // Each request code is offset from 5000, so the first alarm is 5001 and none collides
            // with the notification's 5000.
            setShiftAlarm(context, calendar, shift, 5000 + requestCode);

            requestCode++;
        }

        LoggerService.logMessage("ShiftNotificationRec", "Refresh shift alarms success!");
    }

    /***
     * Schedule alarm to checkIn or CheckOut
     * @param context   Target context
     * @param shift     Target shift object
     */
    private static void scheduleShiftAlarm(@NonNull Context context,
                                           @NonNull Shift shift,
                                           int requestCode) {

        // Passing null makes setShiftAlarm create a fresh Calendar, which fits a single alarm
        // scheduled from onReceive.
        setShiftAlarm(context, null, shift, requestCode);
    }

    /**
     * Set the weekly alarm of the given shift
     * @param context       Target context
     * @param calendar      Calendar to reuse, or null for a new one
     * @param shift         Target shift object
     * @param requestCode   Pending intent request code
     */
    private static void setShiftAlarm(@NonNull Context context,
                                      Calendar calendar,
                                      @NonNull Shift shift,
                                      int requestCode) {

        Intent intent = new Intent(context, ShiftNotificationReceiver.class);

        int flags = AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);

        if (calendar == null) {

            calendar = Calendar.getInstance();
        }

        // The calendar starts at now, then its weekday, hour and minute are set within the current
        // week. Example: on Wednesday at 10:00, a Monday 09:00 shift first lands on this week's
        // Monday, which is already past.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.DAY_OF_WEEK, shift.getDayOfWeek());
        calendar.set(Calendar.HOUR_OF_DAY, shift.getHour());
        calendar.set(Calendar.MINUTE, shift.getMinute());
        calendar.set(Calendar.SECOND, 0);

        /*
         * If the alarm day/time is already due (with a grace interval of 1500 ms),
         * move it to the next week.
         */
        if (calendar.getTimeInMillis() <= (System.currentTimeMillis() + 1500)) {

            // Due times, including any within 1.5 s of now, move one week ahead, so the Monday
            // example becomes next Monday; Calendar handles month and year rollover.
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }

        // These keys must match the ones onReceive reads, because the alarm rebuilds its Shift
        // from these strings alone.
        intent.putExtra("shiftDay", shift.getDay());
        intent.putExtra("shiftTime", shift.getTime());
        intent.putExtra("shiftStatus", shift.getStatus());
        // Carrying the request code lets the fired alarm re-arm under the same code, which
        // replaces its own PendingIntent instead of taking a new slot.
        intent.putExtra("alarmPIReqCode", requestCode);

        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, flags);

        // RTC_WAKEUP fires at wall-clock time and can wake the device.
        Statics.setAlarm(context, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }

    /**
     * Handles a shift alarm: schedules the same shift again for the upcoming week and
     * reminds the user to check in or check out if feasible.
     * @param context   target context
     * @param intent    currently received intent, holding the shift data
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        LoggerService.logMessage("ShiftNotificationRec", "Broadcast received..");

        if (intent == null) {

            LoggerService.logMessage("ShiftNotificationRec",
                    "Broadcast operation rejected: no intent data found!");
            return;
        }

        Bundle bundle = intent.getExtras();

        if (bundle == null) {

            LoggerService.logMessage("ShiftNotificationRec",
                    "Broadcast operation rejected: no intent data found!");
            return;
        }

        // -1 is the missing-value marker; real codes start at 5001.
        int requestCode = bundle.getInt("alarmPIReqCode", -1);

        if (requestCode == -1) {

            LoggerService.logMessage("ShiftNotificationRec",
                    "Broadcast operation rejected: alarm PI Request code not found!");
            return;
        }

        // Missing extras fall back to "" and -1, and hasError below decides whether the rebuilt
        // Shift can be used.
        String shiftDay = bundle.getString("shiftDay", "");
        String shiftTime = bundle.getString("shiftTime", "");
        int shiftStatus = bundle.getInt("shiftStatus", -1);

        Shift newShift = new Shift(shiftDay, shiftTime, shiftStatus);

        if (newShift.hasError()) {

            LoggerService.logMessage("ShiftNotificationRec",
                    "Broadcast operation rejected: Shift data is corrupted!");
            return;
        }

        // AppChecks depends on this initialisation; the getChecks() result itself is not used.
        AppServiceFactory.init(context);
        AppService.getInstance().getChecks();

        if (!AppChecks.getInstance().hasEmployee()) {

            LoggerService.logMessage("ShiftNotificationRec",
                    "Broadcast operation rejected: no employee found!");

            // With no employee, every shift alarm is cancelled, which ends the weekly re-arming
            // chain.
            cancelShiftAlarms(context);
            return;
        }

        LoggerService.logMessage("ShiftNotificationRec", "Scheduling shift");
        // Re-arming happens before the reminder, so next week's alarm is set even when the
        // permission or settings checks skip this reminder.
        scheduleShiftAlarm(context, newShift, requestCode);

        LoggerService.logMessage("ShiftNotificationRec", "Popup notification if feasible");
        showShiftNotification(context, newShift.getStatus());

        LoggerService.logMessage("ShiftNotificationRec", "Broadcast operation success!");
    }

}
