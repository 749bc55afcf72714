package com.zennera.geofencing.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zennera.geofencing.AppTestSupport;
import com.zennera.geofencing.R;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.lib_zennera.androidz.ui.activities.LogActivity;
import com.zennera.geofencing.ui.layout.viewholders.LoginActivityViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: MainActivity's routing, and signing in on the login screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupAndLoginTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.freshApp();
        // Every test starts with notification and location granted; only the QR test adds the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void withoutAnEmployeeStartupOpensLogin() {
        assertEquals(LoginActivity.class, AppTestSupport.launch(null).getClass());
    }

    @Test
    public void knownCodeGoesOnThroughStartupToTheCheckScreen() {
        Activity top = AppTestSupport.signInFromTheField("1111");

        assertEquals(CheckActivity.class, top.getClass());
        assertTrue(AppTestSupport.visibleTexts(top.getWindow().getDecorView()).contains("Ahmad Haddad"));
    }

    @Test
    public void emptyFieldAndUnknownCodeShowTheirMessages() {
        Activity login = AppTestSupport.launch(null);
        // An empty field gives a toast and no server call.
        login.findViewById(R.id.submitButton).performClick();
        assertEquals(login.getString(R.string.login_error_text), ShadowToast.getTextOfLatestToast());

        TextView message = login.findViewById(R.id.messageText);
        ((TextView) login.findViewById(R.id.inputField)).setText("9999");
        login.findViewById(R.id.submitButton).performClick();
        AppTestSupport.waitFor("the server's answer", () -> message.getText().length() > 0);
        assertEquals("Unknown employee code", message.getText().toString());
        // An unknown code leaves the login screen open.
        assertEquals(LoginActivity.class, AppTestSupport.followStarts(login).getClass());
    }

    @Test
    public void scannedQrCodeSignsIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity login = AppTestSupport.launch(null);

        login.findViewById(R.id.toggleButton).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityAnyOrientation.class.getName(), scan.getComponent().getClassName());
        // The scanner start is queued on the application as well; taking it off leaves only the
        // starts that follow the result.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The scanner's answer comes back as the SCAN_RESULT extra, here the known code.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1111"));

        assertEquals(CheckActivity.class, AppTestSupport.followUntil(login, 80, CheckActivity.class).getClass());
    }

    @Test
    public void deepLinkSignsIn() {
        Activity top = AppTestSupport.followUntil(AppTestSupport.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geofencing://1111"))), 80, CheckActivity.class);

        assertEquals(CheckActivity.class, top.getClass());
        assertTrue(AppService.getInstance().getChecks().hasEmployee());
    }

    @Test
    public void requiredNewerVersionShowsTheUpdateButton() throws Exception {
        // The server data is changed before launch, so the startup update check reports build 15.
        AppTestSupport.serverData().getAsJsonObject("updates").getAsJsonObject("ANDROID").addProperty("nb", "15");

        Activity top = AppTestSupport.launch(null);

        // A required update keeps startup on MainActivity.
        assertEquals(MainActivity.class, top.getClass());
        TextView button = top.findViewById(R.id.actionButton);
        assertEquals(top.getString(R.string.app_needs_update), button.getText().toString());
    }

    @Test
    public void afterACrashTheNextStartOpensTheLogScreen() {
        try {
            // The platform handler may rethrow under Robolectric; the next launch must still find
            // the crash recorded.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        } catch (RuntimeException rethrownByThePlatformsHandler) {
            // on a phone the process ends here
        }

        assertEquals(LogActivity.class, AppTestSupport.launch(null).getClass());
    }
}
