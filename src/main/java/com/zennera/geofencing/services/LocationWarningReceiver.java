package com.zennera.geofencing.services;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.NotificationSettings;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.ui.other.Statics;

import java.util.concurrent.TimeUnit;

/**
 *
 * Broadcast receiver invoked by an alarm to warn the user that he needs to go back to the
 * work zone, otherwise he will get an automatic checkout.
 *
 */
public class LocationWarningReceiver extends BroadcastReceiver {

    /** Private static flag to identify the active warning status */
    private static boolean warningActive = false;

    /** Private flag set once the warning notification has been dismissed, to avoid
     * requesting its cancellation again until the warning is shown again */
    private static boolean warningDismissed = false;

    /** Private member to hold the last checked status of the alarm if it is pending or not */
    private static Boolean pendingWarning = null;

    /**
     * Notification id of the out-of-zone warning, kept apart from the 3001 location popup.
     */
    private static int warningNoteId = 3000;
    private static int warningVerificationPendingIntRequestCode = 3200;

    /**
     * Cancels the location warning alarm if it is pending
     * @param context   Target context
     */
    public static void cancelWarning(@NonNull final Context context) {

        // Relies on the cached pending state, so the system alarm is only cancelled when this
        // process believes one is queued.
        if (!isWarningPending(context)){

            return;
        }

        // Mark the alarm as no longer pending
        pendingWarning = false;

        // Cancel the pending alarm
        Statics.cancelBroadcast(context, LocationWarningReceiver.class, warningVerificationPendingIntRequestCode);
    }

    /**
     * Cancels the warning notification shown to the user, once until it is shown again
     *
     * @param context   Target context
     */
    public static void dismissWarning(@NonNull final Context context){

        // Cancels the notification at most once until showWarning resets the flag.
        if (warningDismissed) {

            return;
        }

        warningDismissed =  true;

        // Cancel popup if any..
        NotificationManagerCompat.from(context).cancel(warningNoteId);
    }

    /**
     * Checks if the warning alarm is pending or not
     * @param context   Target context
     * @return          Return true if pending
     */
    public static boolean isWarningPending(@NonNull final Context context) {

        // Query the alarm state only once
        if (pendingWarning == null){

            // The cache is filled from the system only on first use; after that, scheduleWarning,
            // cancelWarning and onReceive keep it current within this process.
            pendingWarning = Statics.isBroadcastScheduled(
                    context,
                    LocationWarningReceiver.class,
                    warningVerificationPendingIntRequestCode);
        }

        return pendingWarning;
    }

    /**
    * Get the status of the active location warning
    *
    * @return Return true if the warning is active
    */
    public static boolean getWarningActive() {

        return warningActive;
    }

    /**
     * Show a popup warning notification
     *
     * @param context   Target context
     */
    public static void showWarning(@NonNull final Context context) {

        // Reset visibility state
        warningActive = false;
        // Clearing the flag lets dismissWarning cancel this new notification later.
        warningDismissed = false;

        // Both flags are reset before the permission and setting checks, so they change even when
        // nothing is shown.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

            LoggerService.logMessage("LocationWarningRec",
                    "Popup notification failed: 'Post_Notifications' permission is not granted!");
            return;
        }

        if (!NotificationSettings.getInstance().isOutOfZoneWarning()) {

            LoggerService.logMessage("LocationWarningRec",
                    "Popup notification muted: 'out of zone' warning is off!");
            return;
        }

        // noteType 2 marks the out-of-zone preview for in-app listeners.
        Intent intent = new Intent("com.zennera.geofencing.action.PREVIEW_NOTE");
        intent.putExtra("noteType", 2);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        // Fill notification text
        String title = context.getString(R.string.you_are_out_of_the_work_zone);
        String message = context.getString(R.string.please_go_back_to_the_work_zone);

        // Build a high priority notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "WMS_HIGHLIGHTS")
                .setSmallIcon(Statics.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(null)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setAutoCancel(false);

        // An ongoing, non-auto-cancel notification stays until dismissWarning cancels it.
        NotificationManagerCompat.from(context).notify(warningNoteId, builder.build());
    }

    /**
     * Schedule the alarm used to verify the out of zone status
     *
     * @param context       Target context
     * @param nextWhenBusy  Prepare an alarm only if the alarm is not running yet
     */
    public static void scheduleWarning(@NonNull final Context context,
                                       final boolean nextWhenBusy) {

        // Check if force checkout is in progress or not
        if (CheckoutReceiver.isCheckoutScheduled(context)) {

            // No warning is scheduled while a forced checkout is already queued.
            return;
        }

        // Check if next verification is applicable or not
        if (nextWhenBusy && isWarningPending(context)) {

            // When nextWhenBusy is false, an alarm already queued is replaced and the one-minute
            // delay starts again.
            return;
        }

        // Set flag to pending until first alarm is reached
        pendingWarning = true;

        // Fire PI after one minute
        Statics.scheduleBroadcast(context,
                Statics.getCalendarAfterMillis(TimeUnit.MINUTES.toMillis(1L)),
                LocationWarningReceiver.class,
                warningVerificationPendingIntRequestCode,
                null);
    }

    /**
     * Set the active status of the location warning
     *
     * @param active   Warning showing active status
     */
    public static void setWarningActive(boolean active) {

        warningActive = active;
    }

    /**
     * Handle received broadcast intent
     *
     * @param context   Target context
     * @param intent    Source intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        LoggerService.logMessage("LocationWarningRec", "Broadcast received..");

        // The alarm has fired, so it is no longer pending regardless of the checks that follow.
        pendingWarning = false;

        AppServiceFactory.init(context);
        AppService.getInstance().getChecks();

        if (!AppService.getInstance().getChecks().isRealTime()) {

            LoggerService.logMessage("LocationWarningRec",
                    "Broadcast operation rejected: is not real time employee!");
            return;
        }

        // Only a last record that is geo can lead to an out-of-zone checkout.
        if (!AppService.getInstance().getChecks().isLastRecordCheckedIn()){

            LoggerService.logMessage("LocationWarningRec",
                    "Broadcast operation rejected: last record is not geo!");
            return;
        }

        // Any failure is logged so the receiver does not crash the process.
        try {

            LoggerService.logMessage("LocationWarningRec",
                    "Scheduling force checkout due to 'out of zone'");
            CheckoutReceiver.scheduleCheckoutIfNotPending(context, CheckoutReceiver.EAutoCheckoutCause.OUT_OF_ZONE, true);

            LoggerService.logMessage("LocationWarningRec", "Popup notification if feasible");
            showWarning(context);

            LoggerService.logMessage("LocationWarningRec", "Broadcast operation success!");

        } catch (Exception e) {

            e.printStackTrace();
            LoggerService.logMessage("LocationWarningRec", "An error occurred:\n" + e.getMessage());
        }
    }
}
