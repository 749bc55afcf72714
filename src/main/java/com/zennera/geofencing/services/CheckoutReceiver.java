/*
 * Runs the automatic check-out that fires when a checked-in employee stays outside the work zone
 * or keeps GPS off for too long. scheduleCheckout and scheduleCheckoutIfNotPending read the delay
 * for the given cause from NotificationSettings and register a broadcast to this receiver under
 * request code 3100. cancelScheduledCheckout removes it under the same code. When the broadcast
 * fires, onReceive re-checks the employee state and submits a check-out at the last recorded
 * position. It then clears the location warnings and posts a check-out notification. A static flag
 * caches whether a check-out is pending, and a second flag marks the moment a forced check-out is
 * in progress.
 */
package com.zennera.geofencing.services;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppChecks;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.NotificationSettings;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.LocationState;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.javaz.tools.Converter;
import com.zennera.geofencing.ui.activities.MainActivity;
import com.zennera.geofencing.ui.other.Statics;

import java.util.concurrent.TimeUnit;

public class CheckoutReceiver extends BroadcastReceiver {

    /**
     * Three states: null means not yet known and is resolved lazily by isCheckoutScheduled; true
     * and false are kept up to date by scheduling, cancelling and receiving.
     */
    private static Boolean checkoutScheduled;

    /**
     * True only while checkGeo runs inside onReceive, so code reached from that call can tell a
     * forced check-out from a user one.
     */
    private static boolean autoCheckoutRunning;

    /** Defines which type of checkout should be scheduled via scheduleCheckout(Context, EAutoCheckoutCause). */
    public enum EAutoCheckoutCause {
        GPS_DISABLED,
        OUT_OF_ZONE
    }

    public static void dismissCheckoutNotification(Context context){
        // Uses the same id under which showCheckoutNotification posts the notification.
        NotificationManagerCompat.from(context).cancel(3002);
    }

    /**
     * Cancel a scheduled auto checkout.
     */
    public static void cancelScheduledCheckout(Context context){
        // Skipping the cancel when nothing is pending means the scheduler is only asked to cancel
        // when the cached flag, or the first lookup, says a broadcast exists.
        if(!CheckoutReceiver.isCheckoutScheduled(context)){
            return;
        }

        checkoutScheduled = false;
        Statics.cancelBroadcast(context, CheckoutReceiver.class, 3100);
    }

    public static boolean isCheckoutScheduled(Context context){
        // Queried once per process, for example after a restart; after that the cached value is
        // trusted and the scheduler is not asked again.
        if(checkoutScheduled == null){
            checkoutScheduled = Statics.isBroadcastScheduled(context, CheckoutReceiver.class, 3100);
        }
        return checkoutScheduled;
    }

    public static boolean isAutoCheckoutRunning() {
        return autoCheckoutRunning;
    }

    private void showCheckoutNotification(Context context){
        String desc = "You have been checked out because you are currently outside the acceptable work zone. Please ensure you are within the designated work area and kindly check in again.";
        // The text is chosen from the GPS state at the time the check-out fires, not from the
        // cause it was scheduled with, so an out-of-zone check-out with GPS now off shows the GPS
        // message.
        if(!LocationState.getInstance(context).isGpsEnabled()){
            desc = "You have been checked out due to GPS deactivation during work hours. Please keep GPS enabled for accurate time tracking and kindly check in again.";
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 3002 matches the notification id, and FLAG_UPDATE_CURRENT reuses one
        // PendingIntent for repeated check-out notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3002, intent, AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "WMS_HIGHLIGHTS")
                .setSmallIcon(Statics.getNotificationIcon())
                .setContentTitle("Check-Out Notification")
                .setContentText(desc)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(desc))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        // The check-out itself has already happened; without the notification permission the user
        // is simply not told, and only a log entry records it.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            NotificationManagerCompat.from(context).notify(3002, builder.build());
        } else {
            LoggerService.logMessage("CheckoutRec", "Popup notification failed: 'Post_Notifications' permission is not granted!");
        }
    }

    /**
     * Schedule a checkout.
     * @param context The context surrounding the operation.
     * @param cause Which kind of checkout should be scheduled.
     */
    public static void scheduleCheckout(Context context, EAutoCheckoutCause cause){
        // Always schedules, even if a check-out is already pending.
        scheduleCheckoutIfNotPending(context, cause, false);
    }

    /**
     * Schedule a checkout.
     * @param context The context surrounding the operation.
     * @param cause Which kind of checkout should be scheduled.
     * @param scheduleOnlyNotRunning Schedule the new checkout only if there is no other checkout, which is still scheduled. Otherwise don't schedule a new checkout!
     */
    public static void scheduleCheckoutIfNotPending(Context context, EAutoCheckoutCause cause, boolean scheduleOnlyNotRunning){
        // With the flag set, a pending check-out is left alone, so its original deadline is kept
        // rather than pushed back.
        if(scheduleOnlyNotRunning) {
            if(isCheckoutScheduled(context)){
                return;
            }
        }

        int timeoutMinutes = 0;

        // A cause whose check-out is switched off in NotificationSettings returns before anything
        // is changed, so the cached flag and any warning stay as they were.
        switch (cause){
            case GPS_DISABLED:{
                if(!NotificationSettings.getInstance().isGpsDisabledCheckout()){
                    return;
                }
                timeoutMinutes = NotificationSettings.getInstance().getGpsDisabledCheckoutMinutes();
                break;
            }
            case OUT_OF_ZONE:{
                if(!NotificationSettings.getInstance().isOutOfZoneCheckout()){
                    return;
                }
                timeoutMinutes = NotificationSettings.getInstance().getOutOfZoneCheckoutMinutes();
                break;
            }
        }

        // A delay of zero or below also means no check-out, and nothing else is touched.
        if(timeoutMinutes <= 0){
            return;
        }

        // Set before the broadcast is registered so that isCheckoutScheduled reports true at once,
        // without a scheduler lookup.
        checkoutScheduled = true;
        // Cancel the warning before scheduling the checkout
        LocationWarningReceiver.cancelWarning(context);

        // For example, 10 minutes becomes 600000 ms, and the broadcast is set for that long after
        // the current time.
        long checkoutMillis = TimeUnit.MINUTES.toMillis(timeoutMinutes);

        // Schedule the checkout.
        Statics.scheduleBroadcast(context, Statics.getCalendarAfterMillis(checkoutMillis), CheckoutReceiver.class, 3100, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LoggerService.logMessage("CheckoutRec", "Broadcast received..");
        // The alarm has fired, so nothing is pending any more; this is cleared before the checks
        // below so that an early return does not leave the flag stuck at true.
        checkoutScheduled = false;

        // The broadcast may arrive in a fresh process, so AppService is initialised before the
        // checks are read.
        AppServiceFactory.init(context);
        AppService.getInstance().getChecks();

        if (!AppService.getInstance().getChecks().isReadyToCheck()) {
            LoggerService.logMessage("CheckoutRec", "Broadcast operation rejected: is not real time employee!" );
            return;
        }

        // Only an employee whose last record is a check-in can be checked out; otherwise the alarm
        // is dropped.
        if (!AppService.getInstance().getChecks().isLastRecordCheckedIn()) {
            LoggerService.logMessage("CheckoutRec", "Broadcast operation rejected: last record is not geo!" );
            return;
        }

        try {
            LoggerService.logMessage("CheckoutRec", "Force checkout in process.." );
            Record lastRecord = AppChecks.getInstance().getLogic().getLastRecord();
            // Without a last record the check-out is sent at 0, 0 with accuracy 0.
            double lat = 0;
            double lng = 0;
            double acc = 0;
            if(lastRecord != null){
                lat = Converter.parseDouble(lastRecord.latitude);
                lng = Converter.parseDouble(lastRecord.longitude);
                acc = Converter.parseDouble(lastRecord.accuracy);
            }
            // Statics.autoZone is cleared before checkGeo so that no auto-detected zone is carried
            // into the forced check-out.
            autoCheckoutRunning = true;
            Statics.autoZone = null;
            AppService.getInstance().checkGeo(lat, lng, acc, "AUTO_CHECKOUT");
            autoCheckoutRunning = false;
            LoggerService.logMessage("CheckoutRec", "Force checkout done");
            // After the check-out the warning is deactivated, any scheduled warning is cancelled,
            // the shown warning is dismissed and the location-state popup is closed, so none of
            // them remain for an employee who is no longer checked in.
            LocationWarningReceiver.setWarningActive(false);
            LocationWarningReceiver.cancelWarning(context);
            LocationWarningReceiver.dismissWarning(context);
            LocationStateChanged.cancelPopup(context);

            LoggerService.logMessage("CheckoutRec", "Popup notification if feasible");
            showCheckoutNotification(context);

            LoggerService.logMessage("CheckoutRec", "Broadcast operation success!");
        } catch (Exception e){
            // Reset here as well, so a failing checkGeo does not leave the running flag set for
            // later callers.
            autoCheckoutRunning = false;
            e.printStackTrace();
            LoggerService.logMessage("CheckoutRec", "An error occurred:\n" + e.getMessage());
        }
    }
}
