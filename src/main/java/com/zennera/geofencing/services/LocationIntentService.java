/*
 * Foreground service that follows the device location while an employee is checked in and sends
 * selected fixes to the server. onStartCommand puts it in the foreground, and onCreate connects a
 * GoogleApiClient whose onConnected starts fused updates every 8 seconds. Each fix passes through
 * onLocationChanged. It skips the fix unless the employee is stored, real-time and checked in, and
 * it drops mock locations. It then cancels or schedules the zone warning and check-out alarms.
 * Fixes are throttled by allowSend, by a distance and countdown test and by an accuracy buffer
 * before sendLocation resolves the zone name and records the entry. The service is stopped through
 * an app-local broadcast handled by stopServiceReceiver.
 */
package com.zennera.geofencing.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppChecks;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.LatLng;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.PermissionTools;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.ui.activities.MainActivity;
import com.zennera.geofencing.ui.other.Statics;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A class which should be started to send location updates.
 */
public class LocationIntentService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /** Defines whether location updates are active. */
    protected static boolean locationUpdatesActive;
    /** Provides access to the Fused Location Provider API. */
    protected GoogleApiClient googleApiClient;

    /** Stores parameters for requests to the FusedLocationProviderApi. */
    protected LocationRequest locationRequest;

    /** Represents a geographical location. */
    protected Location lastLocation;

    /** Time when the location was updated represented as a String. */
    protected String lastUpdateTime;

    /** Whether location updates should be started once the client is connected. */
    protected Boolean locationUpdatesRequested = Boolean.TRUE;

    /**
     * A receiver which will stop the service.
     */
    protected BroadcastReceiver stopServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    /**
     * Receives location state changes.
     */
    protected BroadcastReceiver locationStateReceiver = new LocationStateChanged();

    /**
     * Sends the stored records when connectivity changes.
     */
    protected BroadcastReceiver networkReceiver = new NetworkListener();

    /**
     * Registered in onCreate only when location access is missing. It retries startLocationUpdates
     * once it receives the reconnect action, then unregisters itself, so it fires at most once.
     */
    private final BroadcastReceiver reconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (googleApiClient != null
                    && googleApiClient.isConnected() && locationUpdatesRequested) {
                startLocationUpdates();
            }

            // Unregistering can throw if the receiver is already gone, for example after
            // onDestroy, so the error is ignored.
            try{
                unregisterReceiver(this);
            } catch (Exception e){ }
        }
    };

    /**
     * A flag which indicates, whether the location permission warning notification has been shown.
     */
    private boolean warningNotificationShown = false;

    /** Defines whether a new location is to be sent. */
    private boolean sendAllowed = false;

    /** Countdown of updates until sending a new location is allowed. */
    private int sendAllowance = 1;

    /** Counter that checks the live location - used to check if location is significantly changed*/
    private int liveCountdown = 25;

    /** The last received location. */
    private Location previousLocation = null;

    /** The last significantly changed location (used to check if location is significantly changed). */
    private Location referenceLocation = null;

    /**
     * Holds consecutive fixes worse than 60 m until three of them are collected; see
     * pickAccurateLocation.
     */
    private final ArrayList<Location> bufferedLocations = new ArrayList<>();

    /**
     * Gates sending on the sendAllowance countdown. With the starting allowance of 1, the first
     * call lowers it to 0 and returns false, and the second call sets sendAllowed, resets the
     * allowance to 1 and returns true. From then on every call returns true until sendLocation
     * clears sendAllowed, so after each send exactly one update is skipped.
     */
    private boolean allowSend(){
        if (sendAllowed){
            return true;
        }
        if (sendAllowance <= 0){
            sendAllowed = true;
            sendAllowance = 1;
            return true;
        }

        sendAllowance--;
        return false;
    }

    public static void setBackgroundServiceState(Context context, boolean state){
        Log.e("location-background", "changeBackgroundServiceState() state: -- > " + state);
        // true starts the service in the foreground; false only sends the stop broadcast, which is
        // acted on only if the service is running and registered its receiver.
        if (state) {
            startLocationService(context);
        } else {
            requestServiceStop(context);
        }
    }

    /**
     * Returns a fix good enough to send, or null to wait. A fix accurate to 60 m or better is used
     * at once and empties the buffer. Worse fixes are buffered, and on the third the most accurate
     * of the three is returned. For example, accuracies of 80, 120 and 70 m give null, null, then
     * the 70 m fix. Ties keep the earliest fix.
     */
    private Location pickAccurateLocation(Location current){
        if(current == null){
            return null;
        }
        if (current.getAccuracy() <= 60.0F) {
            bufferedLocations.clear();
            return current;
        } else {
            bufferedLocations.add(current);
            if (bufferedLocations.size() < 3) {
                return null;
            }
            Location bestLocation = bufferedLocations.get(0);
            for (int i = 1; i < bufferedLocations.size(); i++){
                Location location = bufferedLocations.get(i);
                if (location.getAccuracy() < bestLocation.getAccuracy()){
                    bestLocation = location;
                }
            }
            bufferedLocations.clear();
            return bestLocation;
        }
    }

    /**
     * Returns a resId of the notifications icon.
     * @return a resId of the notifications icon.
     */
    private int getNotificationIcon() {
        return R.drawable.ic_icon;
    }

    /**
     * The ongoing notification required for a foreground service; the two branches differ only in
     * setting the channel id explicitly on Android O and later. Tapping it brings MainActivity to
     * the front.
     */
    private Notification buildForegroundNotification() {
        Intent thumbnailIntent = new Intent(this, MainActivity.class);
        thumbnailIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), "WMS_1")
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(getString(R.string.gps_tracker))
                    .setContentText(getString(R.string.gps_tracker_description))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.gps_tracker_description)))
                    .setContentIntent(PendingIntent.getActivity(this, 998, thumbnailIntent, AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)))
                    .setChannelId("WMS_1");
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext(), "WMS_1")
                    .setContentTitle(getString(R.string.gps_tracker))
                    .setSmallIcon(getNotificationIcon())
                    .setContentText(getString(R.string.gps_tracker_description))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.gps_tracker_description)))
                    .setContentIntent(PendingIntent.getActivity(this, 998, thumbnailIntent, AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
        }

        return builder.setOngoing(true).build();
    }

    /**
     * A required count of 0 treats every position as inside the work zone; otherwise
     * Statics.isLocationAllowed decides for that count.
     */
    public static boolean isInsideWorkZone(Location location) {
        int requiredCount = AppChecks.getInstance().getRequiredCount();
        if (requiredCount == 0) {
            return true;
        }

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        return Statics.isLocationAllowed(requiredCount, latLng);
    }

    /**
     * Defines if locations updates are active.
     * @return True, if the GMS location update service is active.
     */
    public static boolean isLocationUpdatesActive() {
        return locationUpdatesActive;
    }

    /**
     * Reads the "mockLocation" extra of the fix; a fix without extras counts as real.
     */
    public static boolean isMockLocation(Location location) {
        Bundle extras = location.getExtras();
        return extras != null && extras.getBoolean("mockLocation", false);
    }

    /**
     * Returns true when this fix must be ignored. An employee who is not checked in is always
     * skipped. A checked-in employee is skipped when no employee is stored or when they are not
     * real-time. The side effects, stopping the receivers or cancelling tracking alerts, run
     * before the check-in test, so they happen even for employees who are not checked in.
     */
    private boolean checkLocationPrerequisites(){
        AppServiceFactory.init(this);
        LoggerService.init(this);
        Preferences.init(this);

        AppChecks checks = AppService.getInstance().getChecks();

        boolean skipUpdate = false;
        if (!checks.hasEmployee()){
            // Stop receivers if no employee is saved->This is an invalid state.
            Statics.stopReceivers(this);
            skipUpdate = true;
        }
        if (!checks.isRealTime()){
            Statics.cancelTrackingAlerts(this);
            skipUpdate = true;
        }

        if (!checks.isCheckedIn()) {
            return true;
        }
        return skipUpdate;
    }

    private static void sendLocationToServer(double lat, double lng, double acc, String selectedZone) {
        AppServiceFactory.getInstance().getAppService().recordManualEntry(lat, lng, acc, selectedZone);
    }

    /**
     * Returns true when the fix should be sent. The very first fix only sets the previous and
     * reference positions and returns false. After that, a move of 5 m or more from the reference
     * sends at once. Smaller moves count liveCountdown down from 25, and the fix that finds it at
     * 0 is sent. So a stationary device sends on the 26th consecutive call, and every send resets
     * the countdown and moves the reference.
     */
    private boolean isLocationSignificantlyChanged(Location location) {
        boolean sendLocation = false;

        if (previousLocation == null) {
            previousLocation = location;
            referenceLocation = location;

        } else{
            // Send the location when it moved at least the minimum distance, otherwise only once the countdown runs out.
            float newDistance = location.distanceTo(referenceLocation);
            LoggerService.getInstance().log("location-background", "Margin Distance : " + newDistance);

            if(newDistance < 5.0F){
                if(liveCountdown > 0) {
                    liveCountdown--;
                    sendLocation = false;
                    Log.e("location-background", " return false currentLocationLive--");
                }
                else{
                    liveCountdown = 25;
                    sendLocation = true;
                }
            }
            else{
                liveCountdown = 25;
                sendLocation = true;
            }
            if(sendLocation){
                referenceLocation = location;
            }
            previousLocation = location;
        }
        return sendLocation;
    }

    /**
     * Clearing sendAllowed first makes allowSend skip the next update after every send.
     */
    private void sendLocation(Location location) {
        sendAllowed = false;

        // The singletons are initialised again here because this can run in a process where
        // nothing else has done so yet.
        AppServiceFactory.init(this);
        LoggerService.init(this);
        Preferences.init(this);

        Statics.restoreSelectedZone();
        LoggerService.getInstance().log("location-background", location.toString());

        // When the employee is no longer ready, the external service is switched off and the fix
        // is dropped.
        if (!AppService.getInstance().getChecks().isReadyToCheck()) {
            AppService.getInstance().getExternalService().setActive(false);
            return;
        }
        final double lat = location.getLatitude();
        final double lng = location.getLongitude();
        final double acc = location.getAccuracy();
        // The zone name is resolved asynchronously, so the entry is recorded only when the
        // callback runs; the coordinates are copied into final locals so the callback can capture
        // them.
        Statics.resolveZoneName(this, new LatLng(lat, lng), new Action<String>() {
            @Override
            public void accept(@SuppressWarnings("NullableProblems") String selectedZone) {
                sendLocationToServer(lat, lng, acc, selectedZone);
            }
        });
    }

    public static void startLocationService(Context context){
        Intent startServiceIntent = new Intent(context, LocationIntentService.class);

        // On Android O and later a background start must use startForegroundService, and
        // onStartCommand then has to call startForeground promptly. From Android 14 the start is
        // skipped entirely without location access, and no fallback is tried.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            boolean okToStart = (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    || PermissionTools.hasLocationAccess(context);

            if (okToStart) {
                context.startForegroundService(startServiceIntent);
            }
        }
        else {
            context.startService(startServiceIntent);
        }
    }

    public static void requestServiceStop(Context context){
        // Limited to this package so that only the app's own NOT_EXPORTED stopServiceReceiver acts
        // on it.
        context.sendBroadcast(new Intent(context.getString(R.string.stop_location_service_action)).setPackage(context.getPackageName()));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("location-background", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("location-background", "Connection suspended");
        // Reconnects at once; onConnected restarts the updates when they are requested.
        googleApiClient.connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected synchronized void buildGoogleApiClient() {
        Log.i("location-background", "Building GoogleApiClient");

        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * Order matters here: the client and the request are built before connect(), because
     * onConnected uses both. The stop receiver is registered NOT_EXPORTED because only the app
     * sends that action, while the provider and connectivity receivers are EXPORTED so that system
     * broadcasts can reach them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        buildGoogleApiClient();
        googleApiClient.connect();

        ContextCompat.registerReceiver(this, stopServiceReceiver, new IntentFilter(getString(R.string.stop_location_service_action)), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, locationStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), ContextCompat.RECEIVER_EXPORTED);
        // From Android N this system broadcast reaches only receivers registered at runtime.
        ContextCompat.registerReceiver(this, networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_EXPORTED);
        if (!PermissionTools.hasLocationAccess(this)) {
            ContextCompat.registerReceiver(this, reconnectReceiver, new IntentFilter(getString(R.string.reconnect_location_service_action)), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e("location-background", "Connected to GoogleApiClient");
        if (locationUpdatesRequested) {
            startLocationUpdates();
        }
    }

    /**
     * Sets up the location request.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // The interval and the fastest interval are both 8 s, so updates are not delivered faster
        // than every 8 seconds even when other apps request more often.
        locationRequest.setInterval(8000L);
        // Sets the fastest rate for active location updates.
        locationRequest.setFastestInterval(8000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Pipeline for every fix: the prerequisite check, a mock-location filter, zone handling and
     * then the send gates. The zone logic runs for every accepted real fix, but sending needs
     * allowSend, a significant change and a non-null accurate fix, in that order. Because
     * isLocationSignificantlyChanged only runs when allowSend passes, skipped updates do not
     * advance its countdown.
     */
    @Override
    public void onLocationChanged(Location location) {
        LoggerService.init(getApplicationContext());

        boolean skipUpdate = checkLocationPrerequisites();

        if (skipUpdate){
            AppService.getInstance().getExternalService().setActive(false);
            return;
        }

        lastLocation = location;
        // Store the time of this update.
        lastUpdateTime = DateFormat.getTimeInstance().format(new Date());

        if (lastLocation != null) {
            LoggerService.getInstance().log("location-background", "New Location (" + lastLocation.toString() + "): CanSent = " + sendAllowance + ", allowSent : " + sendAllowed + ", CurrentLived : " + liveCountdown);

            // A mock fix is reported to the app through an app-local broadcast and stops here, so
            // it neither changes zone state nor gets sent.
            if (isMockLocation(location)){
                Intent intent=new Intent("mock_location_filter");
                sendBroadcast(intent.setPackage(getPackageName()));
                return;
            }
            boolean insideWorkZone = isInsideWorkZone(location);
            // Inside the zone, the out-of-zone counter is reset and every pending warning and
            // check-out is cancelled; outside, the counter grows by one per fix.
            if(insideWorkZone){
                Statics.zoneType = 0;

                LocationWarningReceiver.setWarningActive(false);
                LocationWarningReceiver.cancelWarning(this);
                CheckoutReceiver.cancelScheduledCheckout(this);
                LocationWarningReceiver.dismissWarning(this);
            }
            else {
                Statics.zoneType++;

                if (CheckoutReceiver.isCheckoutScheduled(this)) {
                    // A checkout is already scheduled: only show the warning again if it is active.
                    if (LocationWarningReceiver.getWarningActive()) {
                        LocationWarningReceiver.showWarning(this);
                    }
                } else {
                    // The true argument is passed on to scheduleWarning; it is handled there.
                    LocationWarningReceiver.scheduleWarning(this, true);
                }
            }

            if(allowSend()){
                if (isLocationSignificantlyChanged(lastLocation)){
                    Location accurateLocation = pickAccurateLocation(lastLocation);
                    if (accurateLocation != null){
                        // A different fix means the accuracy buffer chose an earlier, more
                        // accurate reading over the current one.
                        if (!accurateLocation.equals(lastLocation)){
                            LoggerService.getInstance().log("location-background", "Location Changed.. Accurate location in buffer choosing to send, Location (" + accurateLocation.toString() + ")");
                        }
                        LoggerService.getInstance().log("location-background", "Location Sent @" + new Date(accurateLocation.getTime()).toString());
                        sendLocation(accurateLocation);
                    }
                }
            }
        }
        else {
            LoggerService.getInstance().log("location-background", "null location received");
        }
    }

    /**
     * Shows a warning notification to the user.
     */
    public void showWarningNotification() {
        // The flag keeps the warning from being rebuilt on every retry. It is set even when
        // POST_NOTIFICATIONS is denied and nothing is posted, so the warning is only tried again
        // after dismissWarningNotification.
        if (warningNotificationShown) {
            return;
        }
        warningNotificationShown = true;
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "WMS_1")
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getString(R.string.location_revoked_title))
                .setContentText(getString(R.string.location_revoked_text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 1204, new Intent(this, MainActivity.class), AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)))
                .build();

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
            NotificationManagerCompat.from(this).notify(1204, notification);
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // Without location access no updates are requested and locationUpdatesActive keeps its old
        // value; reconnectReceiver or a reconnect via onConnected is the later retry.
        if (!PermissionTools.hasLocationAccess(this)) {
            showWarningNotification();
            return;
        }
        dismissWarningNotification();
        locationUpdatesActive = true;
        // The final argument to {@code requestLocationUpdates()} is a LocationListener.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // Cleared before the removal call, so the static flag already reads false while updates
        // are being removed.
        locationUpdatesActive = false;
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    /**
     * Removes the warning notification, if its shown.
     */
    public void dismissWarningNotification(){
        if (!warningNotificationShown){
            return;
        }
        warningNotificationShown = false;
        NotificationManagerCompat.from(this).cancel(1204);
    }

    /**
     * Each unregister is wrapped because a receiver may never have been registered; for example,
     * reconnectReceiver is only registered when access was missing, and it removes itself after
     * firing. Updates are removed only while connected, but the client is always disconnected.
     */
    @Override
    public void onDestroy(){
        try{
            unregisterReceiver(locationStateReceiver);
        } catch (Exception e){

        }
        try{
            unregisterReceiver(stopServiceReceiver);
        } catch (Exception e){

        }
        try{
            unregisterReceiver(networkReceiver);
        } catch (Exception e){

        }
        try{
            unregisterReceiver(reconnectReceiver);
        } catch (Exception e){

        }
        if (googleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        googleApiClient.disconnect();

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }

            // 1203 is the id passed to startForeground, so this removes the foreground
            // notification if stopForeground left it behind.
            NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if(mNM != null) {
                mNM.cancel(1203);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        // Called on every start so the service enters the foreground right after
        // startForegroundService; START_STICKY asks the system to recreate the service if it is
        // killed.
        startForeground(1203, buildForegroundNotification());
        Log.e("location-background", "onStartCommand() --> ");
        return START_STICKY;
    }
}
