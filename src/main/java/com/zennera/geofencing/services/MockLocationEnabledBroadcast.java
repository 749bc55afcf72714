package com.zennera.geofencing.services;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.ui.other.Statics;

/**
 * Warns the employee once when mock location turns on; the stored preference stops repeat
 * warnings.
 */
public class MockLocationEnabledBroadcast extends BroadcastReceiver {


    private static int mockNoteId = 1087;

    /**
     * Show system notification to inform employee if his mock location is enabled
     * @param context   target context
     */
    public void showMockWarning(@NonNull Context context){

        // Posted on the highlights channel, which MainActivity creates.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "WMS_HIGHLIGHTS")
                .setSmallIcon(Statics.getNotificationIcon())
                .setContentTitle("Mock location enabled")
                .setContentText("please make sure to disable mock location, any fake location will no be used and will not be sent to the server")
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context,
                        0,
                        new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS),
                        AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_ONE_SHOT)));

        // The notification is built before the permission check, so the PendingIntent is created
        // even when nothing is posted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        NotificationManagerCompat.from(context).notify(mockNoteId, builder.build());
    }

    /**
     * This broadcast receiver is used to get an immediate feedback once mock location is
     * enabled
     * @param context   target context
     * @param intent    currently received intent, there is no data for this intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Preferences.getInstance().isMockLocation()){

            return;
        }

        // The flag is set before the notification, so a later broadcast stays silent even if
        // posting was blocked.
        Preferences.getInstance().setMockLocation(true);

        showMockWarning(context);
    }
}
