package com.zennera.geofencing.services;

import static com.zennera.geofencing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennera.geofencing.AppTestSupport;
import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.ai.data_access.database.Database;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.LocationState;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.ui.activities.CheckActivity;
import com.zennera.geofencing.ui.activities.MainActivity;
import com.zennera.geofencing.ui.other.Statics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.BackendServer;

/**
 * The background jobs as Android runs them for the real-time employee 4444: the tracking service
 * started by a check-in and handed fixes, the alarms it schedules fired, the broadcasts the system
 * sends, each against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * OUTSIDE is about 7.8 km from HEAD_OFFICE: 0.0136° north and 0.0753° east, at a latitude of
     * 24.7°.
     */
    private static final double[] HEAD_OFFICE = {24.7136, 46.6753};
    private static final double[] OUTSIDE = {24.7000, 46.6000};

    private final Application app = RuntimeEnvironment.getApplication();
    private AppService service;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshServer();
        newProcess();
        // Notifications and foreground and background location are granted before anything starts,
        // as the background jobs need them.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Location starts switched on. Some tests switch it off.
        locationOn(true);
    }

    /**
     * The app's singletons and the state its receivers keep in statics dropped, as in a new
     * process; what it stored stays.
     */
    private void newProcess() throws Exception {
        // Stored preferences and the database are kept. Only the in-memory state is dropped.
        AppTestSupport.freshApp();
        set(LocationState.class, "instance", null);
        set(CheckoutReceiver.class, "checkoutScheduled", null);
        set(CheckoutReceiver.class, "autoCheckoutRunning", false);
        set(LocationWarningReceiver.class, "warningActive", false);
        set(LocationWarningReceiver.class, "warningDismissed", false);
        set(LocationWarningReceiver.class, "pendingWarning", null);
        // The zone choice lives in statics, which outlive a test like the singletons do.
        Statics.zoneType = 0;
        Statics.autoZone = Statics.selectedZone = null;
        Statics.cachedZoneName = null;
        // init runs after the clearing, so it builds new singletons.
        AppServiceFactory.init(app);
        service = AppServiceFactory.getInstance().getAppService();
    }

    private static Field field(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    /** The user switches location on or off; the system tells the app's receivers. */
    private void locationOn(boolean on) {
        ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
        // The location switch and both providers are set together, then the broadcast the system
        // would send on such a change goes out.
        locationManager.setLocationEnabled(on);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Employee 4444 signs in, checks in at the head office if asked, and the app is launched,
     * which creates its notification channels and goes on to the check screen.
     */
    private void signedIn(boolean checkIn) {
        AtomicReference<WebResult<Employee>> reply = new AtomicReference<>();
        service.listeners.onEmployee = reply::set;
        service.signIn("4444");
        waitFor("the sign-in reply", () -> reply.get() != null);
        // Launching the main screen creates the notification channels that notification() checks
        // for.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the check screen", () -> {
            // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(CheckActivity.class.getName());
        });
        if (checkIn) {
            assertTrue(service.checkGeo(HEAD_OFFICE[0], HEAD_OFFICE[1], 10, "Head Office"));
            // checkGeo returns before the record reaches the server.
            waitFor("the check-in on the server", this::serverSaysCheckedIn);
        }
    }

    /**
     * This nests a waitFor, so as a waitFor condition each poll makes a full round trip to the
     * server.
     */
    private boolean serverSaysCheckedIn() {
        AtomicReference<WebResult> reply = new AtomicReference<>();
        service.updateEmployeeRemote(reply::set, null, 10);
        waitFor("the employee reply", () -> reply.get() != null);
        // A check status of "1" means checked in.
        return "1".equals(((Employee) reply.get().result).getCheckStatus());
    }

    /**
     * The service that the app asked Android to start, created and started as Android does.
     */
    private LocationIntentService runningService() {
        // getNextStartedService removes the start it returns, so each started service can be taken
        // only once.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", start);
        assertEquals(LocationIntentService.class.getName(), start.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(LocationIntentService.class, start).create().startCommand(0, 1).get();
    }

    /**
     * north is given in degrees of latitude. 0.0001° is about 11 m.
     */
    private static Location fix(double[] at, double north) {
        Location location = new Location("fused");
        location.setLatitude(at[0] + north);
        location.setLongitude(at[1]);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private AlarmManager alarms() {
        return app.getSystemService(AlarmManager.class);
    }

    /**
     * An alarm is matched on both its request code and its receiver class. Returns null when there
     * is none.
     */
    private ScheduledAlarm alarm(Class<?> receiver, int requestCode) {
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode
                    && shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                return alarm;
        }
        return null;
    }

    private void fire(Class<?> receiver, int requestCode) {
        ScheduledAlarm alarm = alarm(receiver, requestCode);
        assertNotNull("no alarm " + requestCode, alarm);
        shadowOf(alarms()).fireAlarm(alarm);
        // Gives the broadcast the alarm sent a tenth of a second to be handled.
        AppTestSupport.run(100);
    }

    /** The notification posted under the id, on a channel the app created, or null. */
    private Notification notification(int id) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(manager).getNotification(id);
        // A posted notification must be on a channel the app created. Otherwise the check fails.
        if (posted != null) assertNotNull(manager.getNotificationChannel(posted.getChannelId()));
        return posted;
    }

    /** The noteType of the last in-app note broadcast, which the check screen shows. */
    private int lastNote() {
        int type = -1;
        // The last matching broadcast wins. The result is -1 if none was sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if ("com.zennera.geofencing.action.PREVIEW_NOTE".equals(sent.getAction())) type = sent.getIntExtra("noteType", -1);
        return type;
    }

    private static BackendServer server() throws Exception {
        // The running server is private to AppTestSupport.
        return (BackendServer) field(AppTestSupport.class, "server").get(null);
    }

    /** The replacement server's stored rows of the given kind. */
    private static JsonArray serverTable(String name) throws Exception {
        return ((JsonObject) field(BackendServer.class, "db").get(server())).getAsJsonArray(name);
    }

    private static int serverPoints() {
        try {
            // The checked exception is wrapped so this can be used inside a waitFor condition.
            return serverTable("points").size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String serverPointZone() throws Exception {
        return serverTable("points").get(0).getAsJsonObject().get("loc_name").getAsString();
    }

    @Test
    public void checkInStartsTheTrackingServiceWhichSendsFixesWithTheirZoneUntilCheckout() throws Exception {
        signedIn(true);
        LocationIntentService tracker = runningService();
        assertEquals(1203, shadowOf(tracker).getLastForegroundNotificationId());

        tracker.onLocationChanged(fix(HEAD_OFFICE, 0));       // the first fix only opens the send gate
        tracker.onLocationChanged(fix(HEAD_OFFICE, 0.0001));  // sets the reference
        tracker.onLocationChanged(fix(HEAD_OFFICE, 0.0003));  // 22 m further: sent
        waitFor("the point on the server", () -> serverPoints() == 1);
        assertEquals("Head Office", serverPointZone());

        // A second checkGeo at the head office checks the employee out, which stops the tracking
        // service.
        assertTrue(service.checkGeo(HEAD_OFFICE[0], HEAD_OFFICE[1], 10, "Head Office"));
        waitFor("the service to stop", () -> shadowOf(tracker).isStoppedBySelf());
    }

    @Test
    public void outOfZoneFixWarnsAfterAMinuteAndSchedulesTheCheckoutThatAFixBackInsideCancels() {
        signedIn(true);
        LocationIntentService tracker = runningService();

        tracker.onLocationChanged(fix(OUTSIDE, 0));
        ScheduledAlarm warning = alarm(LocationWarningReceiver.class, 3200);
        assertNotNull(warning);
        // The 2000 ms tolerance covers the time that passes between scheduling the alarm and
        // reading it.
        assertEquals(60_000, warning.triggerAtTime - System.currentTimeMillis(), 2000);

        fire(LocationWarningReceiver.class, 3200);
        waitFor("the out-of-zone notice", () -> notification(3000) != null);
        assertEquals("You are out of the work zone", notification(3000).extras.getString(Notification.EXTRA_TITLE));
        ScheduledAlarm checkout = alarm(CheckoutReceiver.class, 3100);
        assertNotNull(checkout);
        // Twenty minutes is 1,200,000 ms.
        assertEquals(20 * 60_000, checkout.triggerAtTime - System.currentTimeMillis(), 2000);

        // A fix back inside cancels the checkout alarm and removes the out-of-zone notice.
        tracker.onLocationChanged(fix(HEAD_OFFICE, 0));
        assertNull(alarm(CheckoutReceiver.class, 3100));
        assertNull(notification(3000));
    }

    @Test
    public void calendarAfterMillisLiesThatManyMillisAhead() {
        // The calendar returned must lie 90 seconds, that is 90,000 ms, after now.
        assertEquals(90_000, Statics.getCalendarAfterMillis(90_000).getTimeInMillis() - System.currentTimeMillis(), 2000);
    }

    @Test
    public void checkoutAlarmChecksTheEmployeeOutOnTheServerAtTheLastPosition() throws Exception {
        signedIn(true);
        LocationIntentService tracker = runningService();
        tracker.onLocationChanged(fix(OUTSIDE, 0));
        fire(LocationWarningReceiver.class, 3200);

        fire(CheckoutReceiver.class, 3100);
        waitFor("the checkout notice", () -> notification(3002) != null);
        waitFor("the checkout on the server", () -> !serverSaysCheckedIn());
        // The out-of-zone notice is removed by the checkout.
        assertNull(notification(3000));
        // at the last recorded position, the check-in's
        JsonObject at = serverTable("logs").get(0).getAsJsonObject().getAsJsonObject("check_out_geocode_data");
        assertEquals(HEAD_OFFICE[0], at.get("lat").getAsDouble(), 1e-9);
    }

    @Test
    public void locationTurnedOffShowsThePopupAndSchedulesTheCheckoutUntilItIsOnAgain() {
        signedIn(true);
        runningService();

        locationOn(false);
        waitFor("the location-off popup", () -> notification(3001) != null);
        assertEquals("Location is off", notification(3001).extras.getString(Notification.EXTRA_TITLE));
        // noteType 1 is the in-app note for location being off.
        assertEquals(1, lastNote());
        ScheduledAlarm checkout = alarm(CheckoutReceiver.class, 3100);
        assertNotNull(checkout);
        // Five minutes is 300,000 ms, which is shorter than the twenty minutes used after leaving
        // the zone.
        assertEquals(5 * 60_000, checkout.triggerAtTime - System.currentTimeMillis(), 2000);

        locationOn(true);
        waitFor("the popup to go", () -> notification(3001) == null);
    }

    @Test
    public void checkoutAlarmAfterAManualCheckoutLeavesTheEmployeeCheckedOut() {
        signedIn(true);
        runningService();
        locationOn(false);
        waitFor("the checkout alarm", () -> alarm(CheckoutReceiver.class, 3100) != null);
        // While checked in, a second checkGeo is a manual checkout. The alarm stays scheduled.
        assertTrue(service.checkGeo(HEAD_OFFICE[0], HEAD_OFFICE[1], 10, "Head Office"));
        waitFor("the checkout on the server", () -> !serverSaysCheckedIn());

        fire(CheckoutReceiver.class, 3100);
        // A second of the app's time lets the alarm's work finish. It must not check the employee
        // in again or post the checkout notice.
        AppTestSupport.run(1000);
        assertFalse(serverSaysCheckedIn());
        assertNull(notification(3002));
    }

    @Test
    public void weeklyShiftAlarmsRemindToCheckInButNotToCheckOutWhenNotCheckedIn() {
        // Robolectric keeps the Intent object a PendingIntent is made from, and cancelShiftAlarms
        // makes all its codes from one; Android keeps a copy each. Each code gets its own first.
        for (int code = 5001; code <= 5100; code++)
            PendingIntent.getBroadcast(app, code, new Intent(app, ShiftNotificationReceiver.class),
                    AndroidTools.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        signedIn(false);
        // the day shift: five days, each a check-in (odd code) and a check-out alarm
        assertNotNull(alarm(ShiftNotificationReceiver.class, 5010));
        // Five days with two alarms each fill codes 5001 to 5010, so nothing is scheduled at 5011.
        assertNull(alarm(ShiftNotificationReceiver.class, 5011));
        long checkInTime = alarm(ShiftNotificationReceiver.class, 5001).triggerAtTime;

        fire(ShiftNotificationReceiver.class, 5001);
        waitFor("the check-in reminder", () -> notification(5000) != null);
        assertEquals("CheckIn Reminder", notification(5000).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(checkInTime, alarm(ShiftNotificationReceiver.class, 5001).triggerAtTime, 1000);

        // The reminder is removed so that a notice posted by the next alarm would show.
        app.getSystemService(NotificationManager.class).cancel(5000);
        // 5002 is a check-out alarm. With no check-in it posts nothing, and the alarm stays
        // scheduled.
        fire(ShiftNotificationReceiver.class, 5002);
        assertNotNull(alarm(ShiftNotificationReceiver.class, 5002));
        assertNull(notification(5000));
    }

    @Test
    public void bootBringsBackTheServiceTheNoticeAndTheShiftAlarmsOfACheckedInEmployee() throws Exception {
        // The service starts from signing in are drained below, so runningService sees only the
        // one the boot asks for.
        signedIn(true);
        while (shadowOf(app).getNextStartedService() != null) ;
        // the reboot: no alarms, no notifications, a new process
        alarms().cancelAll();
        app.getSystemService(NotificationManager.class).cancelAll();
        // A new process after the reboot, with what the app stored kept.
        newProcess();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor("the restart notice", () -> notification(9134) != null);
        // This asserts that the boot started the tracking service again.
        runningService();
        assertNotNull(alarm(ShiftNotificationReceiver.class, 5001));
    }

    @Test
    public void mockFixesAreNotSentButFlaggedAndWarnedAboutOnce() throws Exception {
        signedIn(true);
        LocationIntentService tracker = runningService();
        Bundle mock = new Bundle();
        mock.putBoolean("mockLocation", true);
        // These are the same three fixes that send one point when they are not mock fixes.
        for (double north : new double[]{0, 0.0001, 0.0003}) {
            Location location = fix(HEAD_OFFICE, north);
            location.setExtras(mock);
            tracker.onLocationChanged(location);
            // Only the first fix warns. Its notice is removed so that a second warning would show.
            if (north == 0) {
                waitFor("the mock warning", () -> notification(1087) != null);
                assertTrue(Preferences.getInstance().isMockLocation());
                app.getSystemService(NotificationManager.class).cancel(1087);
            }
        }
        AppTestSupport.run(1000);
        assertNull("warned again", notification(1087));
        assertEquals(0, serverPoints());
        int sent = 0;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents())
            if ("mock_location_filter".equals(broadcast.getAction()) && app.getPackageName().equals(broadcast.getPackage())) sent++;
        assertEquals(3, sent);
    }

    @Test
    public void connectivityBackSendsTheRecordsStoredWhileTheServerWasOut() throws Exception {
        signedIn(false);
        // The server is stopped before the check, so the sync fails and the record stays stored.
        server().stop();
        AtomicReference<Boolean> synced = new AtomicReference<>();
        service.listeners.onSyncFinished = v -> synced.set(true);
        assertTrue(service.checkGeo(HEAD_OFFICE[0], HEAD_OFFICE[1], 10, "Head Office"));
        // onSyncFinished fires for a failed sync too.
        waitFor("the failed sync", () -> synced.get() != null);
        assertEquals(1, Database.getInstance().recordDatabase.count());
        runningService();
        // The fresh server holds the start data with 4444 not checked in. It reports a check-in
        // only once the stored record arrives.
        AppTestSupport.freshServer();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the check-in on the server", this::serverSaysCheckedIn);
    }

    @Test
    public void twoSendsTogetherSendEachStoredRecordOnce() throws Exception {
        signedIn(true);
        server().stop();
        // The three entries are 0.001° apart, about 111 m, so three separate records are stored.
        for (int i = 0; i < 3; i++) service.recordManualEntry(HEAD_OFFICE[0] + i * 0.001, HEAD_OFFICE[1], 10, "Head Office");
        waitFor("the failed sends", () -> Database.getInstance().recordDatabase.count() == 3);
        AppTestSupport.run(500);
        AppTestSupport.freshServer();

        AtomicInteger done = new AtomicInteger();
        // Both sends run together, yet each stored record must reach the server once: three
        // points, not six.
        service.sendRecordsAndNotify(v -> done.incrementAndGet());
        service.sendRecordsAndNotify(v -> done.incrementAndGet());
        waitFor("both sends", () -> done.get() == 2);
        assertEquals(3, serverPoints());
        assertEquals(0, Database.getInstance().recordDatabase.count());
    }

    @Test
    public void locationUpdateBroadcastIsRecordedWithItsPlaceName() throws Exception {
        signedIn(true);
        // An explicit broadcast to the receiver, carrying the fix under the key that location
        // updates use. OUTSIDE is recorded as Riyadh.
        app.sendBroadcast(new Intent(app, WmsRtReceiver.class).putExtra(LocationManager.KEY_LOCATION_CHANGED, fix(OUTSIDE, 0)));
        waitFor("the point on the server", () -> serverPoints() == 1);
        assertEquals("Riyadh", serverPointZone());
    }
}
