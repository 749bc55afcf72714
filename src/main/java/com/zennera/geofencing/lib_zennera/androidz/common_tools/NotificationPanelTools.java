/*
 * Posts a notification with the given title, body and id that opens MainActivity when tapped.
 * Nothing is shown unless POST_NOTIFICATIONS is granted.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.zennera.geofencing.lib_zennera.R;
import com.zennera.geofencing.ui.activities.MainActivity;

public class NotificationPanelTools {
    public static void showNotification(Context context, String title, String body, int id, boolean ongoing) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // On Android 8.0 and later, a channel with this id must already exist, or the system drops
        // the notification.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"WMS_1")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setOngoing(ongoing);

        Intent notifyIntent =
                new Intent(context, MainActivity.class);
        // Tapping the notification starts MainActivity from a task stack built here. Request code
        // 0 is shared, so every call reuses one PendingIntent and updates it in place.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(notifyIntent);
        mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService((Context.NOTIFICATION_SERVICE));

        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        mNotificationManager.notify(id, mBuilder.build());
    }
}
