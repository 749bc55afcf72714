/*
 * Keeps a fused-location fix current for an activity that also receives NFC tags through
 * NfcActivity. onCreate restores saved state and builds the Google API client, and onStart
 * connects it. onConnected seeds lastLocation and starts updates when requestingLocationUpdates is
 * set. onResume and onPause start and stop updates only while connected, and onStop disconnects.
 * onLocationChanged stores each fix with a formatted time, and onSaveInstanceState writes the
 * three keys that updateValuesFromBundle reads back.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.activities;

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

public class NfcLocationActivity extends NfcActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    protected GoogleApiClient googleApiClient;
    protected LocationRequest locationRequest;
    /**
     * Set to true in the constructor, may be overwritten from the saved bundle, and cleared by
     * disableLocationUpdates. onConnected and onResume both check it before starting updates.
     */
    protected Boolean requestingLocationUpdates;
    /**
     * Local time of the last fix, formatted by DateFormat.getTimeInstance(). It is an empty string
     * until a fix or a restored value replaces it.
     */
    protected String lastUpdateTime;
    protected Location lastLocation;

    public NfcLocationActivity() {
        super();
        requestingLocationUpdates = true;
    }

    /**
     * Builds the client and registers this class for its callbacks, but does not connect it;
     * onStart does that. It also creates locationRequest, so it must run before the first connect.
     */
    private synchronized void buildGoogleApiClient() {
        Log.i("location-updates", "Building GoogleApiClient");
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Asks for a fix about every 2000 ms, and never delivers faster than every 1000 ms even
        // when other clients request more often.
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void startLocationUpdates() {
        // Without location permission it returns quietly. No updates arrive, and lastLocation
        // keeps whatever value it already had.
        if (!PermissionTools.hasLocationAccess(this ))
            return;
        Log.e("location-updates", "startLocationUpdates: location update started");
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, locationRequest, this);
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                googleApiClient, this);
    }

    /**
     * The keys must match those written in onSaveInstanceState. A field is replaced only when its
     * key is present; otherwise the constructor or onCreate value stays.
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

    /**
     * Empty, so tag reads are ignored unless a subclass overrides this.
     */
    @Override
    public void onTagRead(Intent intent, Tag tag, String uid, String action) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before the restore on the next line, so a saved time takes precedence.
        lastUpdateTime = "";
        updateValuesFromBundle(savedInstanceState);
        // Must run here, before onStart calls connect on googleApiClient.
        buildGoogleApiClient();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e("location-updates", "Connected to GoogleApiClient");
        // The last known location is only fetched when none was restored, so a restored fix is not
        // overwritten, and only with location permission. getLastLocation may still give null.
        if (lastLocation == null && PermissionTools.hasLocationAccess(this)) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // Stamped even when getLastLocation returned null, so a time can exist without a
            // location.
            lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        }
        if (requestingLocationUpdates) {
            Log.e("location-updates", "onConnected: start location update");
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("location-updates", "Connection suspended");
        // Reconnects at once. When the connection returns, onConnected runs again and restarts
        // updates if the flag is still set.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logs the code. The client stays disconnected, so no location updates arrive.
        Log.e("location-updates", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the connection may not be ready yet; in that case onConnected starts
        // the updates instead.
        if (googleApiClient.isConnected() && requestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates can only be removed through a connected client. If it is already disconnected,
        // nothing is removed here.
        if (googleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnects before super.onStop, mirroring onStart, which connects after super.onStart.
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("requesting-location-updates-key", requestingLocationUpdates);
        // lastLocation may be null. A stored null is restored as null, so onConnected fetches a
        // fresh last-known location.
        savedInstanceState.putParcelable("location-key", lastLocation);
        savedInstanceState.putString("last-updated-time-string-key", lastUpdateTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Acts only while the flag is true, so repeated calls do nothing. If the client is not
     * connected, clearing the flag alone keeps onConnected and onResume from starting updates.
     */
    public void disableLocationUpdates() {
        if (requestingLocationUpdates) {
            requestingLocationUpdates = false;
            if (googleApiClient.isConnected()) {
                stopLocationUpdates();
            }
        }
    }
}
