package com.zennera.geofencing.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zennera.geofencing.AppTestSupport;
import com.zennera.geofencing.R;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.Logic;
import com.zennera.geofencing.core.enums.ValidationFailedKind;
import com.zennera.geofencing.core.objects.EmployeeLogItem;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.LocationState;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.ui.fragment.NotificationFragment;
import com.zennera.geofencing.ui.other.Statics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.BackendServer;

/**
 * Checking in and out on the check screen that startup opens for a signed-in employee, by GPS
 * zone, QR code, NFC tag and both, against the replacement server. A location fix is handed to
 * the screen's LocationListener, a tag comes through NFC's foreground dispatch and a QR code is
 * the result of the scanner's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckActivityCheckTest {
    /**
     * Latitude and longitude that fall inside the server's zones labelled "Head Office" and
     * "Warehouse", as the log assertions below show.
     */
    private static final double[] HEAD_OFFICE = {24.7136, 46.6753}, WAREHOUSE = {24.6480, 46.7100};

    private Application app;
    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.freshApp();
        // static state of the app that a new process would not have
        Field locationState = LocationState.class.getDeclaredField("instance");
        locationState.setAccessible(true);
        locationState.set(null, null);
        Statics.autoZone = Statics.selectedZone = null;
        Statics.cachedZoneName = null;

        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA);
        // Automatic time and time zone on and exact alarms allowed. The location-off test expects
        // its issue list to hold exactly one item.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        setLocation(true);
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network is kept so that setOnline(true) can restore it after
        // setOnline(false) has cleared it.
        network = connectivity.getActiveNetworkInfo();
    }

    private void setLocation(boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(on);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private void setOnline(boolean online) {
        // No active network makes the device count as offline.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    private static CheckActivity signIn(String code) {
        return (CheckActivity) AppTestSupport.signInFromTheField(code);
    }

    /**
     * The employee's type as the phone stores it (the server's data gives every employee type 1).
     * The check button refreshes the employee from the server, which would bring type 1 back, so
     * the tests of these types press it while the phone is offline.
     */
    private static void setStoredType(int type) {
        Logic logic = AppService.getInstance().getChecks().getLogic();
        logic.getEmployeeProperty().setType(type);
        logic.storeEmployee();
    }

    private static void clickCheck(Activity check) {
        check.findViewById(R.id.actionButton).performClick();
    }

    private static void fix(CheckActivity check, double[] point) {
        Location location = new Location("fused");
        location.setLatitude(point[0]);
        location.setLongitude(point[1]);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        check.onLocationChanged(location);
    }

    /** Swipes the panel's swipe button sideways by dx pixels, as a finger would. */
    private static void swipe(Activity check, float dx) {
        View button = check.findViewById(R.id.swipeButton);
        // The gesture starts at x=100, moves in four quarter steps 50 ms apart and lifts at 250
        // ms. For dx=1000 the moves land at 350, 600, 850 and 1100, with the lift at 1100. A
        // positive dx swipes right and a negative dx swipes left.
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 4; i++)
            button.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, MotionEvent.ACTION_MOVE, 100 + dx * i / 4, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
    }

    /** A tag touched while the check screen is in front: the system fills NFC's foreground-dispatch intent. */
    private void touchTag(Activity check, byte[] id) throws Exception {
        // This tag has no technologies. The screen only reads its id.
        Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0L);
        // The shadow hands back the pending intent the screen registered for foreground dispatch.
        // Sending it starts the screen again with the tag extras added.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent().send(app, 0,
                new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id));
        // The started intent is only recorded, so it is delivered to the already running screen by
        // hand, the way a singleTop relaunch would arrive.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(check, shadowOf(app).getNextStartedActivity());
    }

    /** The scanner that the screen started returns the given code, or a cancelled scan for null. */
    private static void scanned(Activity check, String code) {
        Intent scan = shadowOf(check).getNextStartedActivityForResult().intent;
        assertTrue(scan.getComponent().getClassName().contains("CaptureActivity"));
        // A cancelled scan returns no data. A successful one carries the code under "SCAN_RESULT".
        shadowOf(check).receiveResult(scan, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                code == null ? null : new Intent().putExtra("SCAN_RESULT", code));
    }

    private static String panel(Activity check) {
        return AppTestSupport.visibleTexts(check.findViewById(R.id.notification_container));
    }

    private static void waitForPanel(Activity check, int message) {
        AppTestSupport.waitFor("the panel to show " + check.getString(message), () -> panel(check).contains(check.getString(message)));
    }

    /** Checked in on the work page: the exit-time variant and the running duration; the panel is closed. */
    private static void waitForScreen(Activity check, boolean checkedIn) {
        TextView label = check.findViewById(R.id.txt_start_week), duration = check.findViewById(R.id.durationText);
        // Checked in, the label shows the exit-time text and the duration is visible and filled.
        // Checked out, it shows the enter-time text and the duration is hidden.
        AppTestSupport.waitFor("the screen to show checked " + (checkedIn ? "in" : "out"), () -> panel(check).isEmpty()
                && label.getText().toString().equals(check.getString(checkedIn ? R.string.text_exit_time : R.string.text_enter_time))
                && duration.isShown() == checkedIn && duration.getText().length() > 0 == checkedIn);
    }

    /** The employee's log as the server gives it to the app. */
    private static List<EmployeeLogItem> serverLog() {
        AtomicReference<WebResult> log = new AtomicReference<>();
        AppService.getInstance().fetchRecordsByDate(null, null, log::set, null);
        AppTestSupport.waitFor("the server's log", () -> log.get() != null);
        return (List<EmployeeLogItem>) log.get().result;
    }

    @Test
    public void gpsZoneChecksInWithTheZoneAndTheNextCheckChecksOut() {
        CheckActivity check = signIn("1111");

        clickCheck(check);
        waitForPanel(check, R.string.notify_message_getting_location_geo);
        fix(check, HEAD_OFFICE);
        waitForScreen(check, true);
        List<EmployeeLogItem> log = serverLog();
        assertEquals(1, log.size());
        assertEquals("Head Office", log.get(0).getStartLabel());
        // An entry still open has the end time "NONE".
        assertEquals("NONE", log.get(0).getEndTime());

        clickCheck(check);
        waitForPanel(check, R.string.notify_message_getting_location_geo);
        fix(check, WAREHOUSE);
        waitForScreen(check, false);
        log = serverLog();
        // The check-out closes the same entry, so the log still has one item.
        assertEquals(1, log.size());
        assertEquals("Warehouse", log.get(0).getEndLabel());
    }

    @Test
    public void gpsCheckOutsideTheZonesFailsWithItsFixButtonAndNoFixShowsItsMessage() {
        CheckActivity check = signIn("1111");

        clickCheck(check);
        waitForPanel(check, R.string.notify_message_getting_location_geo);
        // A point inside none of the zones.
        fix(check, new double[]{24.70, 46.60});
        waitForPanel(check, ValidationFailedKind.LOCATION_OUTSIDE_RANGE.getStringResId());
        View fixButton = check.findViewById(R.id.closeButton);
        assertTrue(fixButton.isShown());
        fixButton.performClick();
        Dialog fixDialog = ShadowDialog.getLatestDialog();
        // The fix dialog's text starts with the failure kind's name.
        assertTrue(AppTestSupport.visibleTexts(fixDialog.getWindow().getDecorView()).startsWith(ValidationFailedKind.LOCATION_OUTSIDE_RANGE.name()));
        fixDialog.dismiss();
        assertTrue(serverLog().isEmpty());

        clickCheck(check);
        waitForPanel(check, R.string.notify_message_getting_location_geo);
        // Twelve seconds with no fix lets the screen give up waiting for a location.
        AppTestSupport.run(12000);
        waitForPanel(check, R.string.notify_message_no_location_received);
        assertTrue(serverLog().isEmpty());
    }

    @Test
    public void scannedZoneCodeGoesOnToTheGpsCheckWhenTheDepartmentEnforcesQr() {
        CheckActivity check = signIn("2222");

        clickCheck(check);
        // Employee 2222 starts with the scanner. A zone code then leads on to the location check.
        scanned(check, "zq-wh-0002");
        waitForPanel(check, R.string.notify_message_getting_location_geo);
        fix(check, WAREHOUSE);
        waitForScreen(check, true);
        assertEquals("Warehouse", serverLog().get(0).getStartLabel());
    }

    @Test
    public void scannedCodeOfNoZoneShowsTheInvalidZoneAlert() {
        CheckActivity check = signIn("2222");

        clickCheck(check);
        // For this employee the code matches no zone, so the check stops at the alert and never
        // reaches the panel or the server.
        scanned(check, "zq-hq-0001");
        AppTestSupport.run(300);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(check.getString(R.string.seems_error_title) + "\n" + check.getString(R.string.geo_unsupported_employee_checked_out) + "\n"
                + check.getString(R.string.OK) + "\n", AppTestSupport.visibleTexts(alert.getWindow().getDecorView()));
        assertTrue(panel(check).isEmpty());
        assertTrue(serverLog().isEmpty());
    }

    @Test
    public void scannedQrTagChecksInATagEmployeeWithoutNfc() {
        CheckActivity check = signIn("1111");
        // Offline before the press, so the button's refresh cannot restore type 1.
        setStoredType(2);
        setOnline(false);

        clickCheck(check);
        // Without NFC hardware a tag employee is asked to scan a QR tag.
        waitForPanel(check, R.string.notify_message_getting_location_camera);
        // Back online so that the check itself reaches the server.
        setOnline(true);
        scanned(check, "zq-hq-0001");
        waitForPanel(check, R.string.notify_message_getting_location_geo);
        fix(check, HEAD_OFFICE);
        waitForScreen(check, true);
        assertEquals(1, serverLog().size());
    }

    @Test
    public void nfcTagChecksInAndATagNotStoredFailsWithItsMessage() throws Exception {
        // Hardware, system feature and adapter are all made present and enabled, so a tag employee
        // waits for an NFC touch.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        CheckActivity check = signIn("1111");
        setStoredType(2);
        setOnline(false);

        clickCheck(check);
        waitForPanel(check, R.string.notify_message_getting_location_tag);
        // This id is not a stored tag. The check fails even though the phone is offline.
        touchTag(check, new byte[]{0x04, 0x00, 0x00, 0x01});
        waitForPanel(check, ValidationFailedKind.RECORD_TAG_NOT_EXISTS.getStringResId());

        clickCheck(check);
        waitForPanel(check, R.string.notify_message_getting_location_tag);
        setOnline(true);
        // A stored tag's id. This check is sent with the phone back online.
        touchTag(check, new byte[]{0x04, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3, (byte) 0xd4, (byte) 0xe5, (byte) 0xf6});
        waitForScreen(check, true);
        assertEquals(1, serverLog().size());
    }

    @Test
    public void bothTypeChoosesByTheSwipeAndChecksOutTheWayItCheckedIn() throws Exception {
        // Makes the Warehouse check-out after a Head Office check-in acceptable.
        AppTestSupport.serverData().getAsJsonArray("employees").get(0).getAsJsonObject().addProperty("check_out_verification", "ALL_ASSIGNED_ZONES");
        CheckActivity check = signIn("1111");
        setStoredType(3);
        setOnline(false);

        // the panel's cancel icon closes it
        clickCheck(check);
        waitForPanel(check, R.string.double_check_title);
        check.findViewById(R.id.iconImage).performClick();
        AppTestSupport.waitFor("the panel to close", () -> panel(check).isEmpty());

        // right: by tag, here the QR scanner, whose cancelled scan cancels the check
        clickCheck(check);
        waitForPanel(check, R.string.double_check_title);
        // Right chooses the tag. Without NFC hardware that means the QR scanner.
        swipe(check, 1000);
        waitForPanel(check, R.string.notify_message_getting_location_camera);
        scanned(check, null);
        waitForPanel(check, R.string.notify_message_task_cancelled);
        AppTestSupport.waitFor("the panel to close", () -> panel(check).isEmpty());

        // left: by location
        clickCheck(check);
        waitForPanel(check, R.string.double_check_title);
        setOnline(true);
        // Left chooses the location.
        swipe(check, -1000);
        waitForPanel(check, R.string.notify_message_getting_location_geo);
        fix(check, HEAD_OFFICE);
        waitForScreen(check, true);

        // Offline again at the press so the stored type survives. The check-out goes straight to
        // the location without the choice panel.
        setOnline(false);
        clickCheck(check);
        waitForPanel(check, R.string.notify_message_getting_location_geo);
        setOnline(true);
        fix(check, WAREHOUSE);
        waitForScreen(check, false);
        assertEquals("Warehouse", serverLog().get(0).getEndLabel());
    }

    @Test
    public void locationOffShowsTheIssueDialogWithItsSettingsButton() throws Exception {
        // the location services are among the issues of an employee whose location is tracked
        AppTestSupport.serverData().getAsJsonArray("employees").get(0).getAsJsonObject().addProperty("is_real_time", "1");
        CheckActivity check = signIn("1111");
        setLocation(false);

        clickCheck(check);
        // Gives the issue dialog time to appear.
        AppTestSupport.run(300);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView issues = dialog.getListView();
        assertEquals(1, issues.getAdapter().getCount());
        assertEquals(check.getString(R.string.location_services_title), ((Pair<String, String>) issues.getAdapter().getItem(0)).first);
        // Tapping the issue opens the system's location settings, and no check panel opens.
        issues.performItemClick(null, 0, 0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(check).getNextStartedActivity().getAction());
        assertTrue(panel(check).isEmpty());
    }

    @Test
    public void aPanelAddedWithoutSettingsShowsItsDefaultTitle() {
        CheckActivity check = signIn("1111");
        NotificationFragment fragment = new NotificationFragment.NotificationFragmentContextBuilder()
                .withActivity(check).withContainerId(R.id.notification_container).build();

        // Passing no settings makes the panel fall back to its default title.
        fragment.addToActivity(null);
        AppTestSupport.run(300);

        assertTrue(panel(check).startsWith(check.getString(R.string.location_services_disabled) + "\n"));
    }

    @Test
    public void unreachableServerShowsTheConnectionFailure() throws Exception {
        CheckActivity check = signIn("1111");
        // The shared stub server sits in a static field and is stopped through it, so every
        // request fails to connect.
        Field server = AppTestSupport.class.getDeclaredField("server");
        server.setAccessible(true);
        ((BackendServer) server.get(null)).stop();

        clickCheck(check);
        AppTestSupport.waitFor("the connection failure", () -> panel(check).contains("There's no internet connection"));
        // The failure shows in place of the location wait.
        assertFalse(panel(check).contains(check.getString(R.string.notify_message_getting_location_geo)));
    }
}
