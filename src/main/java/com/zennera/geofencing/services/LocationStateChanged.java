/*
 * Reacts to a device location-state broadcast, but only for a real-time employee. It checks three
 * things in a fixed order: location services, then the GPS provider, then the network provider.
 * The first one found off picks the title and message resources and posts an ongoing high-priority
 * popup that opens the system location settings when tapped. When location as a whole is off, it
 * also schedules a forced checkout and dismisses the out-of-zone warning. When all three are on,
 * it cancels the popup instead.
 */
package com.zennera.geofencing.services;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.NotificationSettings;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.LocationState;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.ui.other.Statics;

/**
 *
 * Broadcast receiver used to handle a change of the device location state.
 * If the location service, the GPS provider or the network provider is turned off,
 * a popup notification is shown to the user, otherwise any active popup is cancelled.
 *
 */
public class LocationStateChanged extends BroadcastReceiver {

    /**
     * Used as the popup's notification id and as the request code of its settings PendingIntent;
     * cancelPopup relies on the same value, so a popup posted under a different id would not be
     * cancelled.
     */
    public static int popupNoteId = 3001;

    /**
     * Cancel any active popup notification
     * @param context   Target context
     */
    public static void cancelPopup(@NonNull final Context context) {

        // Cancel any previous popup notifications
        NotificationManagerCompat.from(context).cancel(popupNoteId);
    }

    /**
     * Build up a popup notification if feasible
     * @param context   Target context
     */
    private void showPopup(@NonNull final Context context,
                           @Nullable final CharSequence title,
                           @Nullable final CharSequence message,
                           @NonNull final PendingIntent pendingIntent) {

        // Broadcast a preview note while location is disabled
        if (!LocationState.getInstance(context).isLocationEnabled()){

            // This is sent before the permission and settings checks, so it goes out even when the
            // popup itself is not posted; it is only sent in the location-off case, not for GPS or
            // network. setPackage keeps delivery inside this app, and noteType 1 marks it apart
            // from the out-of-zone warning, which sends 2.
            Intent previewNote = new Intent("com.zennera.geofencing.action.PREVIEW_NOTE");
            previewNote.putExtra("noteType", 1);
            previewNote.setPackage(context.getPackageName());
            context.sendBroadcast(previewNote);
        }

        // Without POST_NOTIFICATIONS the popup is skipped and only logged.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

            LoggerService.logMessage("LocationStateChanged",
                    "Popup notification failed: 'Post_Notifications' permission is not granted!");
            return;
        }

        // This one user setting mutes the popup for all three causes, including the GPS-only and
        // network-only cases.
        if (!NotificationSettings.getInstance().isGpsDisabledWarning()) {

            LoggerService.logMessage("LocationStateChanged",
                    "Popup notification muted: 'Location disabled' warning is off!");
            return;
        }

        // Build a high priority notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "WMS_HIGHLIGHTS")
                .setSmallIcon(Statics.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setAutoCancel(false);

        // Reusing the same id replaces any earlier popup, so a change from the GPS message to the
        // network message updates one notification instead of adding a second; being ongoing and
        // not auto-cancelled, it stays until cancelPopup runs.
        NotificationManagerCompat.from(context).notify(popupNoteId, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        LoggerService.logMessage("LocationStateChanged", "Broadcast received..");

        // The factory must be initialised before AppService.getInstance is used; the first
        // getChecks() result is not used.
        AppServiceFactory.init(context);
        AppService.getInstance().getChecks();

        // Returning here leaves any existing popup untouched, since neither showPopup nor
        // cancelPopup runs.
        if (!AppService.getInstance().getChecks().isRealTime()) {

            LoggerService.logMessage("LocationStateChanged",
                    "Broadcast operation rejected: is not real time employee!");
            return;
        }

        // Zero means "nothing disabled"; Android resource ids are positive, so titleId > 0 later
        // chooses between showing and cancelling the popup.
        int titleId = 0;
        int messageId = 0;
        int messageId2 = 0;

        // Only the first failing check is reported per broadcast: with location on but both GPS
        // and network off, only the GPS message is shown.
        if (!LocationState.getInstance(context).isLocationEnabled()){

            // A forced checkout is scheduled only when location as a whole is off, not for the GPS
            // or network cases.
            LoggerService.logMessage("LocationStateChanged", "Scheduling force checkout due to 'Location disabled'");

            // Call force checkout
            CheckoutReceiver.scheduleCheckoutIfNotPending(context, CheckoutReceiver.EAutoCheckoutCause.GPS_DISABLED, true);

            // Cancel location warning if any..
            LocationWarningReceiver.dismissWarning(context);
            // Set right after dismissWarning cancels the out-of-zone notification.
            LocationWarningReceiver.setWarningActive(true);

            // Prepare popup
            titleId = R.string.location_disabled;
            // Only this branch sets a second message, which is appended to the first one below.
            messageId = R.string.please_turn_on_gps_service;
            messageId2 = R.string.you_can_either_enable_location_or_work_in_manual_mode;

        } else if (!LocationState.getInstance(context).isGpsEnabled()) {

            LoggerService.logMessage("LocationStateChanged", "GPS Provider is disabled!");

            // Prepare popup
            titleId = R.string.gps_disabled;
            messageId = R.string.gps_service_is_off__please_enable_gps;

        } else if (!LocationState.getInstance(context).isNetworkEnabled()) {

            LoggerService.logMessage("LocationStateChanged", "Network Provider is disabled!");

            titleId = R.string.network_unavailable;
            messageId = R.string.network_service_is_disabled_in_your_device__please_enable_network_to_be_able_to_send_your_data_to_the_server;

        }

        // Both strings are joined with one space, so message "A" and extra text "B" give "A B".
        if (titleId > 0) {

            String title = context.getString(titleId);
            String message = context.getString(messageId);
            String message2;

            if (messageId2 > 0) {

                message2 = message.concat(" ").concat(context.getString(messageId2));

            } else {

                message2 = message;
            }

            Intent intent2 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The flags come from AndroidTools based on FLAG_UPDATE_CURRENT, so a new broadcast
            // updates the PendingIntent stored under popupNoteId instead of adding another.
            int flags = AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);

            // Open the location settings when the notification is tapped
            PendingIntent pendingIntent = PendingIntent.getActivity(context, popupNoteId, intent2, flags);

            LoggerService.logMessage("LocationStateChanged", "Popup notification if feasible");
            // showPopup may still drop the popup because of the permission or the user setting.
            showPopup(context, title, message2, pendingIntent);

        } else {

            LoggerService.logMessage("LocationStateChanged", "Location is enabled!");

            // This only removes the popup; the checkout schedule and the warning flags set above
            // are not reverted.
            cancelPopup(context);
        }

        LoggerService.logMessage("LocationStateChanged", "Broadcast operation success!");
    }

}
