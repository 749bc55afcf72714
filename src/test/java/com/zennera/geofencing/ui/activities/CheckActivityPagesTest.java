package com.zennera.geofencing.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zennera.geofencing.AppTestSupport;
import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.data_access.database.Database;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.androidz.ui.activities.LogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.BackendServer;

/**
 * The check screen's pages and its popup menu, for an employee signed in from the app's start
 * against the replacement server. A tall screen, so that whole lists are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CheckActivityPagesTest {
    /**
     * Child positions in the bottom navigation; tab() clicks getChildAt(index), so these must
     * follow the order of its children.
     */
    private static final int PROFILE = 0, WORK = 1, LOGS = 2;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.freshApp();
        // Granted before sign-in so the check screen can post notifications and read location
        // without asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void profileShowsTheZonesAndItsTabFetchesTheEmployeeAgain() throws Exception {
        Activity check = AppTestSupport.signInFromTheField("1111");
        // Looked up once. The wait at the end relies on the profile page refilling this same view
        // after the tab switches, not replacing it.
        View profile = check.findViewById(R.id.info_table);

        tab(check, PROFILE);
        String texts = AppTestSupport.visibleTexts(profile);
        // Each visible text comes out followed by a newline, so a trailing "\n" pins the whole
        // value, not just a prefix of a longer one.
        assertTrue(texts, texts.contains("+966500000001\n") && texts.contains("Operations\n") && texts.contains("All assigned zones\n"));
        assertTrue(texts, texts.contains("Authorized zones\nHead Office, Warehouse\n") && texts.contains("SHIFT TIMES: DAY SHIFT\n"));
        assertTrue(texts, texts.contains("Monday\n08:00 -> 17:00\n"));

        // Drops the second zone on the server, so the expected list goes from "Head Office,
        // Warehouse" to "Head Office". Leaving the tab and coming back makes the profile fetch the
        // employee again.
        employee().getAsJsonArray("zones").remove(1);
        tab(check, WORK);
        tab(check, PROFILE);
        AppTestSupport.waitFor("the fetched zones", () -> AppTestSupport.visibleTexts(profile).contains("Authorized zones\nHead Office\n"));
    }

    @Test
    public void workPageShowsTheCurrentCheck() {
        Activity check = AppTestSupport.signInFromTheField("1111");
        checkInOnTheServer();
        tab(check, PROFILE);
        // On the profile tab the check container is hidden.
        assertEquals(View.INVISIBLE, check.findViewById(R.id.container).getVisibility());

        tab(check, WORK);
        // On the work tab it is the other way round: the pager is hidden and the container is
        // shown.
        assertEquals(View.INVISIBLE, check.findViewById(R.id.pager).getVisibility());
        String texts = AppTestSupport.visibleTexts(check.findViewById(R.id.container));
        // The exit-time label is followed by today's date and a space before the time.
        assertTrue(texts, texts.contains(check.getString(R.string.text_exit_time) + "\n" + today() + " "));
        assertTrue(texts, texts.contains(check.getString(R.string.nighttime)));
        // (?s) lets .* cross newlines. The line must be exactly "00:0" plus one digit, such as
        // 00:03, because the check was made moments ago.
        assertTrue(texts, texts.matches("(?s).*\n00:0\\d\n.*"));
    }

    @Test
    public void logShowsTheServersRowsByDayForAPickedRange() throws Exception {
        Activity check = AppTestSupport.signInFromTheField("1111");
        checkInOnTheServer();
        // Forty days back always falls in an earlier month, since no month is longer than 31 days.
        // So these rows stay out of the default month's load.
        Calendar early = Calendar.getInstance();
        early.add(Calendar.DAY_OF_MONTH, -40);
        // %tF gives zero-padded year-month-day, the form of the server's date_in and date_out.
        String day = String.format(Locale.US, "%tF", early);
        // Two closed rows on that day: 08:00 to 12:30 is 04:30:00, and 13:00 to 14:00 is 01:00:00.
        // Together they make the 05:30:00 checked below.
        AppTestSupport.serverData().getAsJsonArray("logs").add(closedRow(day + " 08:00:00", day + " 12:30:00"));
        AppTestSupport.serverData().getAsJsonArray("logs").add(closedRow(day + " 13:00:00", day + " 14:00:00"));

        tab(check, LOGS);
        // The fragment tagged f1 holds the log page's views.
        View log = ((FragmentActivity) check).getSupportFragmentManager().findFragmentByTag("f1").requireView();
        // The default load shows the open check-in of today as Pending at Head Office.
        AppTestSupport.waitFor("this month's rows", () -> AppTestSupport.visibleTexts(log).contains("Pending!\nHead Office\n"));
        assertFalse(AppTestSupport.visibleTexts(log).contains(day));

        pickRange(check, early, Calendar.getInstance());
        // Only the old rows carry Warehouse, so its appearance means the range's load has arrived.
        AppTestSupport.waitFor("the range's rows", () -> AppTestSupport.visibleTexts(log).contains("Warehouse"));
        String texts = AppTestSupport.visibleTexts(log);
        assertTrue(texts, texts.contains(today() + "\n") && texts.contains("Pending!\nHead Office\n"));
        // The day's heading is followed by the 13:00 row: in time, the duration indented by two
        // spaces, the place, then the out time.
        assertTrue(texts, texts.contains(day + "\n13:00:00\n  01:00:00\nWarehouse\n14:00:00\n"));
        assertTrue(texts, texts.contains("Total " + day + "\n  05:30:00\n"));
        // The period total equals the old day's total alone, so the pending check-in adds nothing.
        assertTrue(texts, texts.contains("Total of period\t  05:30:00"));
        // Calendar.MONTH is zero-based, hence the +1. %d does not pad, so the 5th of March reads
        // 3-5.
        assertTrue(texts, texts.startsWith(String.format(Locale.US, "from %d-%d-%d  to ", early.get(Calendar.YEAR),
                early.get(Calendar.MONTH) + 1, early.get(Calendar.DAY_OF_MONTH))));
    }

    @Test
    public void logRefusesAReversedRangeAndShowsAFailedLoad() throws Exception {
        Activity check = AppTestSupport.signInFromTheField("1111");
        tab(check, LOGS);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        // Start after end is refused with a toast.
        pickRange(check, Calendar.getInstance(), yesterday);
        assertEquals("Start date is greater than end date!", ShadowToast.getTextOfLatestToast());

        // The server is held in a private static field, reached by reflection. Stopping it makes
        // the next load fail.
        Field server = AppTestSupport.class.getDeclaredField("server");
        server.setAccessible(true);
        ((BackendServer) server.get(null)).stop();
        // Tapping the log tab again starts a new load, which now fails.
        tab(check, LOGS);
        AppTestSupport.waitFor("the failure's message", () -> AppTestSupport.visibleTexts(
                ((FragmentActivity) check).getSupportFragmentManager().findFragmentByTag("f1").requireView()).contains("Connection Error!"));
    }

    @Test
    public void menuHidesTwoItemsAndAboutOpensTheAboutScreen() throws Exception {
        Activity check = AppTestSupport.signInFromTheField("1111");

        ListView menu = openMenu(check);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) titles.add(menu.getAdapter().getItem(i).toString());
        // Exactly these six titles, in this order; any other item showing would break the
        // equality.
        assertEquals(Arrays.asList("About", "Log", "Live log", "Restart", "Generate test records", "Logout"), titles);

        pick(check, "About");
        Activity about = AppTestSupport.followStarts(check);
        assertEquals(AboutActivity.class, about.getClass());
        assertTrue(AppTestSupport.visibleTexts(about.getWindow().getDecorView()).contains(about.getString(R.string.app_name)));
    }

    @Test
    public void addWritesDummyRecordsOnceCheckedInAsRealtime() throws Exception {
        // Set before sign-in, so the employee is read as realtime and the generated records are
        // realtime.
        employee().addProperty("is_real_time", "1");
        Activity check = AppTestSupport.signInFromTheField("1111");

        pick(check, "Generate test records");
        // Before any check-in the generator refuses.
        AppTestSupport.waitFor("the refusal", () -> "You must check in first".equals(ShadowToast.getTextOfLatestToast()));

        checkInOnTheServer();
        pick(check, "Generate test records");
        assertEquals("Generating 1000 realtime records", ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitFor("the records", () -> "Dummy data generated".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly 1000 rows, since each test starts from a fresh app.
        assertEquals(1000, Database.getInstance().recordDatabase.count());
    }

    @Test
    public void logScreenShowsSharesAndClearsTheLoggersFile() {
        Activity check = AppTestSupport.signInFromTheField("1111");
        pick(check, "Log");
        Activity log = AppTestSupport.followStarts(check);
        assertEquals(LogActivity.class, log.getClass());
        View screen = log.getWindow().getDecorView();

        // Refresh reads the logger's file; its first line is the GeoFencingTrack header.
        log.findViewById(R.id.refresh_button).performClick();
        AppTestSupport.waitFor("the log's lines", () -> AppTestSupport.visibleTexts(screen).contains("Check:: [waiting for a check with type GEO]"));
        assertTrue(AppTestSupport.visibleTexts(screen).startsWith("GeoFencingTrack\n"));

        log.findViewById(R.id.send_button).performClick();
        // every start is listed here, the earlier screens' too; the chooser is the one to wait for
        AppTestSupport.waitFor("the mail", () -> Intent.ACTION_CHOOSER.equals(shadowOf(log).peekNextStartedActivityForResult().intent.getAction()));
        // The chooser carries the send intent in EXTRA_INTENT. Taking it here also removes it from
        // the queue.
        Intent mail = shadowOf(log).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("waiting for a check with type GEO"));

        // Clearing empties the file and hides the list at once.
        log.findViewById(R.id.clear_button).performClick();
        assertEquals("Log file cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, log.findViewById(R.id.log_list).getVisibility());
        log.findViewById(R.id.refresh_button).performClick();
        // An absent line cannot be waited for, so the refresh gets a fixed 500 ms before the
        // negative check.
        AppTestSupport.run(500);
        assertFalse(AppTestSupport.visibleTexts(screen).contains("waiting for a check"));
    }

    @Test
    public void liveLogFollowsTheLoggerAndBackClosesItBeforeAskingToExit() {
        Activity check = AppTestSupport.signInFromTheField("1111");
        View panel = check.findViewById(R.id.log_container);
        pick(check, "Live log");
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A new logger line reaches the open panel as "tag: message".
        LoggerService.logMessage("Check", "a line while the panel is open");
        AppTestSupport.waitFor("the line", () -> AppTestSupport.visibleTexts(panel).contains("Check: a line while the panel is open\n"));
        // The panel's button opens the full log screen.
        check.findViewById(R.id.img_live_to_log).performClick();
        assertEquals(LogActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

        // The first back only closes the live panel and removes its fragment. run(200) lets that
        // removal finish.
        check.onBackPressed();
        AppTestSupport.run(200);
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(((FragmentActivity) check).getSupportFragmentManager().findFragmentByTag("log_fragment"));
        // The second back only warns. The third one finishes.
        check.onBackPressed();
        assertEquals(check.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());
        check.onBackPressed();
        assertTrue(check.isFinishing());
    }

    @Test
    public void logoutStopsTheAlarmsAndNotificationsAndOpensLogin() {
        Activity check = AppTestSupport.signInFromTheField("1111");
        AlarmManager alarms = check.getSystemService(AlarmManager.class);
        NotificationManager notifications = check.getSystemService(NotificationManager.class);
        // Sign-in has scheduled alarms, so the empty check after logout means something.
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Posted by hand, so logout has a notification to cancel.
        notifications.notify(5000, new NotificationCompat.Builder(check, "WMS_SHIFT").setSmallIcon(R.drawable.ic_icon).build());

        pick(check, "Logout");

        assertEquals(LoginActivity.class, AppTestSupport.followStarts(check).getClass());
        assertTrue(check.isFinishing());
        assertFalse(AppService.getInstance().getChecks().hasEmployee());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void restartRunsTheRoutingBackToANewCheckScreen() {
        Activity check = AppTestSupport.signInFromTheField("1111");
        pick(check, "Restart");

        // Restart routes through more than one start before a check screen is on top. It must be a
        // new instance, not the old one.
        Activity top = AppTestSupport.followFor(check, 16);
        assertTrue(check.isFinishing());
        assertEquals(CheckActivity.class, top.getClass());
        assertNotSame(check, top);
    }

    @Test
    public void previewNotesShowTheCustomGpsAndCheckoutNotes() {
        Activity check = AppTestSupport.signInFromTheField("1111");

        // Title and message are trimmed: " Meeting " becomes "Meeting" and "At ten\n" becomes "At
        // ten".
        String custom = note(check, new Intent().putExtra("noteType", 0)
                .putExtra("noteCustomizedTitle", " Meeting ").putExtra("noteCustomizedMessage", "At ten\n"));
        assertEquals("Meeting\nAt ten\n", custom);

        // With location off, the GPS note asks for it to be enabled.
        shadowOf(check.getSystemService(LocationManager.class)).setLocationEnabled(false);
        String gps = note(check, new Intent().putExtra("noteType", 1));
        assertTrue(gps, gps.startsWith(check.getString(R.string.str_enable_gps_title) + "\n"));
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first row opens the system's location settings.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(check).getNextStartedActivity().getAction());

        String checkout = note(check, new Intent().putExtra("noteType", 2));
        assertEquals(check.getString(R.string.str_checkout_title) + "\n" + check.getString(R.string.str_checkout_message) + "\n", checkout);
    }

    @Test
    public void aClosedCheckScreenLeavesTheServiceAndStopsItsDurationTicker() {
        Activity check = AppTestSupport.signInFromTheField("1111");
        checkInOnTheServer();
        TextView duration = check.findViewById(R.id.durationText);
        // The ticker has written at least once before the screen is closed.
        AppTestSupport.waitFor("the duration", () -> duration.getText().length() > 0);

        // No panel is open, so the first back warns and the second finishes.
        check.onBackPressed();
        check.onBackPressed();
        close(check);
        String shown = duration.getText().toString();
        // Long enough for a running ticker to have changed the text.
        AppTestSupport.run(2500);

        assertEquals(shown, duration.getText().toString());
        // Closing the screen takes its listeners off the service.
        assertNull(AppService.getInstance().listeners.onSyncResult);
        assertNull(AppService.getInstance().errorListeners.onRegisterInvalid);
    }

    // helpers

    /** The system closes the screen that back finished: it is paused, stopped and destroyed. */
    private static void close(Activity check) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(check);
        instrumentation.callActivityOnStop(check);
        instrumentation.callActivityOnDestroy(check);
    }

    private static JsonObject employee() throws Exception {
        return AppTestSupport.serverData().getAsJsonArray("employees").get(0).getAsJsonObject();
    }

    private static JsonObject closedRow(String in, String out) throws Exception {
        JsonObject row = new JsonObject(), geo = new JsonObject();
        geo.addProperty("loc_name", "Warehouse");
        // The employee's uuid ties the row to the signed-in employee.
        row.addProperty("employee_id", employee().get("uuid").getAsString());
        row.addProperty("date_in", in);
        row.addProperty("date_out", out);
        // The same place object for check-in and check-out, so both read Warehouse.
        row.add("check_in_geocode_data", geo);
        row.add("check_out_geocode_data", geo);
        // "0" marks the row as not realtime.
        row.addProperty("is_real_time", "0");
        return row;
    }

    private static String today() {
        return String.format(Locale.US, "%tF", Calendar.getInstance());
    }

    /** A check-in made through the app at the head office, once the server has it. */
    private static void checkInOnTheServer() {
        // checkGeo returns true when the check-in is taken.
        assertTrue(AppService.getInstance().checkGeo(24.7136, 46.6753, 10, "Head Office"));
        AppTestSupport.waitFor("the synced check", () -> {
            try {
                // Exactly one row, so the server must start each test with no logs. serverData
                // throws a checked exception, which the lambda can only pass on unchecked.
                return AppTestSupport.serverData().getAsJsonArray("logs").size() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * 1500 ms after the click lets the page's load settle.
     */
    private static void tab(Activity check, int index) {
        ((ViewGroup) check.findViewById(R.id.bottomNavigation)).getChildAt(index).performClick();
        AppTestSupport.run(1500);
    }

    /** The log page's date button, then a day in each of the two pickers it opens. */
    private static void pickRange(Activity check, Calendar from, Calendar to) {
        // The two pickers come one after the other: "from" first, then "to" once the first is
        // confirmed.
        check.findViewById(R.id.fragment_employee_log_date_button).performClick();
        pickDay((FragmentActivity) check, "from", from);
        pickDay((FragmentActivity) check, "to", to);
    }

    private static void pickDay(FragmentActivity check, String tag, Calendar day) {
        AppTestSupport.waitFor("the picker", () -> check.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DatePickerDialog picker = (DatePickerDialog) check.getSupportFragmentManager().findFragmentByTag(tag);
        // Calendar's zero-based month is passed as it is.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The day is only taken once OK is clicked.
        picker.requireDialog().findViewById(R.id.mdtp_ok).performClick();
        AppTestSupport.run(300);
    }

    private static String note(Activity check, Intent extras) {
        // Addressed to this package, so only the app's receivers get it.
        check.sendBroadcast(extras.setAction("com.zennera.geofencing.action.PREVIEW_NOTE").setPackage(check.getPackageName()));
        AppTestSupport.run(300);
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        return AppTestSupport.visibleTexts(note.getWindow().getDecorView());
    }

    /** Taps the back button of the toolbar and returns the list of the popup menu it shows. */
    private static ListView openMenu(Activity check) throws ReflectiveOperationException {
        check.findViewById(R.id.backButton).performClick();
        AppTestSupport.run(300);
        // The popup's window is not part of the activity. It is found among all window roots
        // through WindowManagerGlobal, reached by reflection.
        Class<?> type = Class.forName("android.view.WindowManagerGlobal");
        Object windows = type.getMethod("getInstance").invoke(null);
        ListView menu = null;
        for (String name : (String[]) type.getMethod("getViewRootNames").invoke(windows)) {
            View root = (View) type.getMethod("getRootView", String.class).invoke(windows, name);
            // A popup's root class is PopupWindow's nested decor class, hence startsWith. If
            // several popups are open, the last one found wins.
            if (root.getClass().getName().startsWith("android.widget.PopupWindow")) menu = firstList(root);
        }
        return menu;
    }

    private static ListView firstList(View view) {
        if (view instanceof ListView) return (ListView) view;
        // Depth-first search; the first ListView found is returned, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = firstList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private static void pick(Activity check, String title) {
        try {
            ListView menu = openMenu(check);
            for (int i = 0; i < menu.getAdapter().getCount(); i++)
                if (menu.getAdapter().getItem(i).toString().equals(title)) {
                    // The tall screen in @Config keeps every item laid out, so child i is the row
                    // of item i.
                    menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
                    AppTestSupport.run(300);
                    return;
                }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when no title matched.
        throw new AssertionError("no menu item " + title);
    }
}
