/*
 * Reports whether the location providers, Wi-Fi and the system location setting are on. One shared
 * instance is created on the first getInstance call and keeps that first context and its
 * LocationManager. Contexts passed to later calls are ignored.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class LocationState {

    private Context context;
    private LocationManager locationManager;
    private static LocationState instance;

    public static LocationState getInstance(Context context) {
        if (instance== null){
            instance = new LocationState(context);
        }
        return instance;
    }

    private LocationState(Context context) {
        this.context = context;
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

    }

    public boolean isGpsEnabled(){
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkEnabled(){
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isWifiEnabled(){
        // The WifiManager is taken from the application context, not from the stored context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public boolean isLocationEnabled(){
        // Starts at off, so a missing setting makes the method report false.
        int mode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return mode != Settings.Secure.LOCATION_MODE_OFF;

    }
}
