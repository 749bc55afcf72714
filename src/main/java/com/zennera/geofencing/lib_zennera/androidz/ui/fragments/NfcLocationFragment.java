/*
 * Keeps a fused-location fix current for an NFC fragment, following the fragment's lifecycle and
 * using the host activity as context. onCreate restores saved state and builds the client, and
 * onStart connects it. onConnected seeds lastLocation and starts updates when
 * requestingLocationUpdates is set. onResume and onPause start and stop updates only while
 * connected, and onStop disconnects. Each fix from onLocationChanged is stored with a formatted
 * time, and the three fields round-trip through the saved-state bundle.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.fragments;

import android.content.Intent;
import android.location.Location;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.PermissionTools;

import java.text.DateFormat;
import java.util.Date;

public class NfcLocationFragment extends NfcFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    protected GoogleApiClient googleApiClient;
    protected LocationRequest locationRequest;
    /**
     * True from the constructor unless the saved bundle says otherwise. onConnected and onResume
     * check it before starting updates.
     */
    protected Boolean requestingLocationUpdates;
    /**
     * Formatted local time of the last stored fix; empty until one is set or restored.
     */
    protected String lastUpdateTime;
    protected Location lastLocation;

    public NfcLocationFragment() {
        super();
        requestingLocationUpdates = true;
    }

    /**
     * Needs getActivity, so it is called from onCreate, when the fragment is attached. It does not
     * connect; onStart does.
     */
    private synchronized void buildGoogleApiClient() {
        Log.i("location-updates", "Building GoogleApiClient");
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Asks for a fix about every 3000 ms, and delivers none faster than every 1500 ms.
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(1500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void startLocationUpdates() {
        // Without location permission no updates are requested, and lastLocation keeps its old
        // value.
        if (!PermissionTools.hasLocationAccess(getActivity()))
            return;
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, locationRequest, this);
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                googleApiClient, this);
    }

    /**
     * Uses the same keys as onSaveInstanceState. A missing key leaves the field at its default.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        Log.i("location-updates", "Updating values from bundle");
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains("requesting-location-updates-key")) {
                requestingLocationUpdates = savedInstanceState.getBoolean(
                        "requesting-location-updates-key");
            }

            if (savedInstanceState.keySet().contains("location-key")) {
                lastLocation = savedInstanceState.getParcelable("location-key");
            }

            if (savedInstanceState.keySet().contains("last-updated-time-string-key")) {
                lastUpdateTime = savedInstanceState.getString("last-updated-time-string-key");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before the restore, so a saved time replaces it.
        lastUpdateTime = "";
        updateValuesFromBundle(savedInstanceState);
        buildGoogleApiClient();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removal goes through the client, so it only happens while connected.
        if (googleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the connection is not ready at this point, onConnected starts the updates once it is.
        if (googleApiClient.isConnected() && requestingLocationUpdates) {
            startLocationUpdates();
        }
    }



    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("requesting-location-updates-key", requestingLocationUpdates);
        // A null lastLocation is saved and restored as null, so the next connection fetches a new
        // last-known location.
        savedInstanceState.putParcelable("location-key", lastLocation);
        savedInstanceState.putString("last-updated-time-string-key", lastUpdateTime);
        super.onSaveInstanceState(savedInstanceState);
    }



    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnects before super.onStop, the reverse of onStart.
        googleApiClient.disconnect();
        super.onStop();
    }


    /**
     * Empty, so tags handed over by NfcFragment are ignored unless a subclass overrides this.
     */
    @Override
    public void onTagRead(Intent intent, Tag tag, String uid, String action) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e("location-updates", "Connected to GoogleApiClient");
        // Keeps a restored fix. Otherwise, with location permission, it seeds from the last known
        // location, which may be null.
        if (lastLocation == null && PermissionTools.hasLocationAccess(getActivity())) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // The time is stamped even when getLastLocation returned null.
            lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        }
        if (requestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logs the code, so no updates follow a failed connection.
        Log.e("location-updates", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("location-updates", "Connection suspended");
        // Reconnects immediately, and onConnected then restarts updates if the flag is still set.
        googleApiClient.connect();
    }
}
