package com.zennera.geofencing.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.LatLng;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.ui.other.Statics;

/**
 * Broadcast receiver used to report the new location received from the device
 */
public class WmsRtReceiver extends BroadcastReceiver {

    private String logTag = "WmsRtReceiver";

    /**
     * Report current location
     * @param latitude      Latitude as double
     * @param longitude     Longitude as double
     * @param accuracy      Location accuracy as double
     * @param address       Human readable address
     */
    private static void reportLocation(@NonNull double latitude,
                                       @NonNull double longitude,
                                       @NonNull double accuracy,
                                       @Nullable String address){

        AppServiceFactory.getInstance().getAppService().recordManualEntry(latitude, longitude, accuracy, address);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Assumes the sender always adds a "location" extra; the log call below reads it directly.
        Location location = intent.getParcelableExtra("location");

        AppServiceFactory.init(context);
        LoggerService.init(context);
        Preferences.init(context);

        LoggerService.getInstance().log(logTag, location.toString());

        // For other employees location tracking is switched off instead of a location being
        // reported.
        if (AppService.getInstance().getChecks().isRealTime()){

            // Get lat/lng
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            double accuracy = location.getAccuracy();

            // Resolve the address, then report the location
            Statics.resolveZoneName(context, new LatLng(lat, lng), address -> {

                reportLocation(lat, lng, accuracy, address);
            });

        } else {

            AppService.getInstance().getExternalService().setActive(false);
        }
    }
}
