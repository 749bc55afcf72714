/*
 * Sends all stored records through AppService on each received broadcast and logs when the
 * completion callback runs. AppServiceFactory and LoggerService are initialised first, because
 * both getInstance calls depend on them.
 */
package com.zennera.geofencing.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;

/**
 * Broadcast receiver used to send the stored records once a network broadcast is received.
 */
public class NetworkListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppServiceFactory.init(context);
        LoggerService.init(context);
        LoggerService.getInstance().log("NetworkListener", "Sending from NetworkListener");

        // Send all records
        AppService.getInstance().sendRecordsAndNotify(new Action<Void>() {
            // The callback only logs; it does not look at the Void response.
            @Override
            public void accept(Void response) {

                LoggerService.getInstance().log("NetworkListener", "All records sent");
            }
        });
    }
}
