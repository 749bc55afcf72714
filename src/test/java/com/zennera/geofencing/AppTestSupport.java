package com.zennera.geofencing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.ai.data_access.database.Database;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppChecks;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.lib_zennera.androidz.data_tools.PropertyPreference;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.javaz.Inits;
import com.zennera.geofencing.lib_zennera.javaz.web.Connection;
import com.zennera.geofencing.ui.activities.CheckActivity;
import com.zennera.geofencing.ui.activities.MainActivity;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * Test helpers: the replacement server started afresh from its data file, the app's singletons
 * dropped so that each test starts as a new process would, and waiting on the main looper.
 */
public final class AppTestSupport {
    /**
     * One server is shared by every test in the sandbox. freshServer replaces it, and serverData
     * reads it.
     */
    private static BackendServer server;

    private AppTestSupport() {
    }

    public static void freshServer() throws Exception {
        // The previous server is stopped first, so that only one runs and each test starts from
        // the server's start data.
        if (server != null) server.stop();
        server = BackendServer.start();
    }

    /**
     * The data the running server keeps, for a test that needs another state than the start data.
     */
    public static JsonObject serverData() throws Exception {
        // The private field gives back the server's live object, not a copy. Changes made to it
        // are what the server answers with from then on.
        Field field = BackendServer.class.getDeclaredField("db");
        field.setAccessible(true);
        return (JsonObject) field.get(server);
    }

    /**
     * Drops the app's singletons (they outlive a test in Robolectric's class loader) and clears
     * the stored preferences and database of the previous test.
     */
    public static void freshApp() throws Exception {
        // Each class listed must have a static field named "instance", or getDeclaredField throws
        // and the test fails in setup.
        for (Class<?> type : new Class<?>[]{AppServiceFactory.class, AppService.class, AppChecks.class, Preferences.class,
                Database.class, LoggerService.class, PropertyPreference.class, Inits.class, Connection.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            // The fields are static, so the target object is null.
            field.set(null, null);
        }
        RuntimeEnvironment.getApplication().deleteDatabase("geo-location");
    }

    /**
     * Launches the app as the launcher does and follows the screens it opens, for about four
     * seconds of the app's time.
     */
    public static Activity launch(Intent intent) {
        // Sixteen quarter seconds is four seconds.
        return followFor(Robolectric.buildActivity(MainActivity.class, intent).setup().get(), 16);
    }

    /**
     * Runs the app for the given number of quarter seconds, following the screens it opens.
     */
    public static Activity followFor(Activity shown, int quarterSeconds) {
        return followUntil(shown, quarterSeconds, null);
    }

    /**
     * Runs the app, following the screens it opens, until one of the given type is on top or the
     * given number of quarter seconds has passed.
     */
    public static Activity followUntil(Activity shown, int quarterSeconds, Class<? extends Activity> type) {
        Activity top = shown;
        // A null type never matches, so the loop runs the full time. Otherwise it stops as soon as
        // the top screen is of that type.
        for (int i = 0; i < quarterSeconds && (type == null || !type.isInstance(top)); i++) {
            run(250);
            top = followStarts(top);
        }
        return top;
    }

    /**
     * Signs in on the login screen that the app's start opens, with the code typed in its field;
     * returns the screen on top afterwards (the check screen for a known code).
     */
    public static Activity signInFromTheField(String code) {
        Activity login = launch(null);
        ((TextView) login.findViewById(R.id.inputField)).setText(code);
        login.findViewById(R.id.submitButton).performClick();
        // Eighty quarter seconds gives the sign-in up to twenty seconds.
        return followUntil(login, 80, CheckActivity.class);
    }

    /**
     * Starts each of the app's activities that the shown one asks for, as the system would, until
     * none is asked for; returns the one on top.
     */
    public static Activity followStarts(Activity shown) {
        Activity top = shown;
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each start is followed once.
        // The loop also takes the starts that a newly created screen asks for.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // a system screen (permission request, settings, browser) is not the app's to start
            if (next.getComponent() == null) continue;
            try {
                // asSubclass throws ClassCastException when the named class is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                top = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // This runs the new screen's posted work, so any start it asks for is queued before
            // the loop looks again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return top;
    }

    /**
     * The texts of the visible text views under the given view, one a line.
     */
    public static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        // A view that is not visible hides everything under it, so none of its children are
        // searched.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Empty texts are skipped, so the result has no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /**
     * Runs the app on its main looper for the given time.
     */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            // The condition only turns true once the time is up. waitFor's 15-second cap throws an
            // AssertionError, which is swallowed here, so a longer run ends after about fifteen
            // seconds.
            waitFor("nothing", () -> System.currentTimeMillis() >= end);
        } catch (AssertionError ignored) {
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // The cap is real time: fifteen seconds of the wall clock.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // the app's clock goes on with the real one, so its delays and timeouts run as on a phone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                // The sleep matches the 20 ms the looper was advanced, so the app's clock keeps
                // pace with the real one. It also gives the network threads time to reply.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, and the loop goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // fail throws an AssertionError. run relies on that and catches it.
        fail("timed out waiting for " + what);
    }
}
