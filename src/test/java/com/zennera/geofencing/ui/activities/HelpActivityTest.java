package com.zennera.geofencing.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.zennera.geofencing.AppTestSupport;
import com.zennera.geofencing.R;
import com.zennera.geofencing.lib_zennera.androidz.data_tools.PropertyPreference;
import com.zennera.geofencing.ui.fragment.tutorial.MainTutoFragment;
import com.zennera.geofencing.ui.fragment.tutorial.TutoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Help (the tutorial) opened from the login screen's menu as the app starts it, and About from
 * the check screen's menu, against the replacement server. The GIF views show their images
 * undecoded (ShadowGifViewUtils, set for all tests in robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * Index i is the text of guide page i; the last page is checked apart from these.
     */
    private static final String[] EMPLOYEE_LABELS = {"Sign in with your employee ID or its QR code.",
            "Swipe the button to check in and out.", "Your time is logged while you are in the zone."};
    private static final int[] EMPLOYEE_GIFS = {R.drawable.tracking_first_guide_employee,
            R.drawable.tracking_second_guide_employee, R.drawable.tracking_third_guide_employee};
    private static final String[] ADMIN_LABELS = {"Draw the work zones of your company.",
            "Add your employees and give them their IDs.", "Follow the attendance of your team."};
    private static final int[] ADMIN_GIFS = {R.drawable.tracking_first_guide_admin,
            R.drawable.tracking_second_guide_admin, R.drawable.tracking_second_guide_employee};

    private HelpActivity help;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.freshApp();
    }

    /**
     * Follows the activities started, as the system would, until one of this type is on top;
     * an intent without a component (the permission dialog) is the system's and is passed over.
     */
    private static <T extends Activity> T follow(Activity shown, Class<T> type) {
        // An array so the lambda can replace the top screen.
        Activity[] top = {shown};
        AppTestSupport.waitFor(type.getSimpleName(), () -> {
            Intent next;
            // Drains every queued start. Each one is built and set up with its own intent, and the
            // last one built is on top.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) continue;
                try {
                    top[0] = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return type.isInstance(top[0]);
        });
        return type.cast(top[0]);
    }

    /**
     * Starts the app as a phone does; with no one signed in, MainActivity routes to login.
     */
    private static LoginActivity startAtLogin() {
        return follow(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
    }

    /**
     * Picks help in the login screen's menu, which closes login and opens help.
     */
    private void openHelpFromLogin() {
        LoginActivity login = startAtLogin();
        selectMenuItem(login, R.id.login_help);

        // Choosing help closes login.
        assertTrue(login.isFinishing());
        help = follow(login, HelpActivity.class);
        // the landing buttons take no tap within 500 ms of the last one, as on a phone
        AppTestSupport.run(600);
    }

    /**
     * Picks an item of the activity's options menu, as the toolbar's overflow does.
     */
    private static void selectMenuItem(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Returns true only when the item was found and handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
    }

    private TutoFragment guide() {
        MainTutoFragment landing = (MainTutoFragment) help.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The guide is a child of the landing fragment.
        return TutoFragment.find(landing.getChildFragmentManager());
    }

    private void tap(int id) {
        help.findViewById(id).performClick();
        // 600 ms is past the 500 ms during which the landing buttons ignore taps.
        AppTestSupport.run(600);
    }

    /**
     * Opens a guide from the landing screen and checks that its first page shows.
     */
    private ViewPager openGuide(int button, String[] labels, int[] gifs) {
        tap(button);
        assertNotNull("the guide opened", guide());
        // the tapped button, which closes the guide again, slid into the band over the pages
        View slid = help.findViewById(button);
        // The translated top and bottom must lie between the top of the screen and the top of the
        // pages' frame.
        assertTrue(slid.getTop() + slid.getTranslationY() >= 0);
        assertTrue(slid.getBottom() + slid.getTranslationY() <= help.findViewById(R.id.parentFrameLayout).getTop());
        ViewPager pager = help.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(page(pager, labels[0] + "\n", gifs[0]));
        return pager;
    }

    /**
     * The pager's page that shows these texts (and this GIF, unless 0).
     */
    private static View page(ViewPager pager, String texts, int gif) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Exact match of all the page's texts, so a page with extra text does not count.
            if (AppTestSupport.visibleTexts(page).equals(texts)) {
                // 0 skips the image check, for the last page.
                if (gif != 0)
                    assertEquals(gif, shadowOf(((ImageView) page.findViewById(R.id.img_clock)).getDrawable()).getCreatedFromResId());
                return page;
            }
        }
        // fail throws; the return only satisfies the compiler.
        fail("no page shows " + texts);
        return null;
    }

    /**
     * Pages down to the last page, checking each page and the dots on the way.
     */
    private View pageToLast(ViewPager pager, String[] labels, int[] gifs, String lastTexts) {
        ViewGroup dots = help.findViewById(R.id.tuto_dots_container);
        Button skip = help.findViewById(R.id.buttonSkip);
        // Four pages: three guide pages and a last one. The dots and "skip" are checked before
        // each move, and the last page's state after the loop.
        for (int position = 1; position <= 3; position++) {
            assertEquals(View.VISIBLE, dots.getVisibility());
            assertEquals(4, dots.getChildCount());
            assertEquals("skip", skip.getText().toString());
            pager.setCurrentItem(position);
            AppTestSupport.run(100);
            if (position < 3) page(pager, labels[position] + "\n", gifs[position]);
        }
        assertEquals(View.INVISIBLE, dots.getVisibility());
        assertEquals("finish", skip.getText().toString());
        return page(pager, lastTexts, 0);
    }

    private void pressBack() {
        // Down and then up, as a real key press.
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static boolean tutorialFinished() {
        // False while never set.
        return PropertyPreference.getInstance().getBoolean("isTutorialFinished", false);
    }

    private static Intent nextStarted() {
        // Takes the start off the queue, so each call returns the next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertLeftForMain() {
        assertTrue(help.isFinishing());
        assertTrue(tutorialFinished());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void employeeGuideFromLoginMenuEndsWithGoOnMainActivity() {
        openHelpFromLogin();
        ViewPager pager = openGuide(R.id.btn_employee_go, EMPLOYEE_LABELS, EMPLOYEE_GIFS);
        View last = pageToLast(pager, EMPLOYEE_LABELS, EMPLOYEE_GIFS, "Start\n");
        // Reaching the last page does not finish the tutorial; Go does.
        assertFalse(tutorialFinished());

        last.findViewById(R.id.btn_go).performClick();

        assertLeftForMain();
    }

    @Test
    public void backClosesTheAdminGuideAndReopeningShowsItsPagesAgain() {
        openHelpFromLogin();
        openGuide(R.id.btn_admin_go, ADMIN_LABELS, ADMIN_GIFS);

        pressBack();
        AppTestSupport.run(600);

        assertFalse(help.isFinishing());
        assertNull(guide());
        // Closing puts the tapped button back in place and restores the other one.
        assertEquals(0f, help.findViewById(R.id.btn_admin_go).getTranslationY(), 0f);
        assertEquals(1f, help.findViewById(R.id.btn_employee_go).getAlpha(), 0f);
        assertTrue(help.findViewById(R.id.btn_employee_go).isEnabled());

        // reopened, and then the other guide: each shows its own pages
        openGuide(R.id.btn_admin_go, ADMIN_LABELS, ADMIN_GIFS);
        pressBack();
        AppTestSupport.run(600);
        openGuide(R.id.btn_employee_go, EMPLOYEE_LABELS, EMPLOYEE_GIFS);
        pressBack();
        AppTestSupport.run(600);

        // with no guide open, back leaves for MainActivity without finishing the tutorial
        pressBack();
        assertTrue(help.isFinishing());
        assertFalse(tutorialFinished());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void adminGoAndHelpOpenTheirWebAddresses() {
        openHelpFromLogin();
        ViewPager pager = openGuide(R.id.btn_admin_go, ADMIN_LABELS, ADMIN_GIFS);
        View last = pageToLast(pager, ADMIN_LABELS, ADMIN_GIFS, "Open the web portal\nRead the guide\n");

        last.findViewById(R.id.btn_tuto_help).performClick();
        // Each start is taken right after its own click, so the two intents cannot be mixed up.
        Intent guide = nextStarted();
        last.findViewById(R.id.btn_go).performClick();
        Intent portal = nextStarted();

        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("https://www.app.example/tracking/guide/en/home.php", guide.getDataString());
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals("https://app.example/", portal.getDataString());
        // Opening either address keeps help open but marks the tutorial finished.
        assertFalse(help.isFinishing());
        assertTrue(tutorialFinished());
    }

    @Test
    public void backRightAfterTheTapKeepsTheGuideClosed() {
        openHelpFromLogin();

        help.findViewById(R.id.btn_employee_go).performClick();
        // Back comes before the opening has had time to settle, and the guide must stay closed
        // anyway.
        pressBack();
        AppTestSupport.run(600);

        assertNull(guide());
        assertFalse(help.isFinishing());
    }

    @Test
    public void landingCloseLeavesForMainActivity() {
        openHelpFromLogin();

        tap(R.id.btn_tuto_close);

        assertLeftForMain();
    }

    @Test
    public void skipJumpsToTheLastPageWhereItFinishes() {
        openHelpFromLogin();
        ViewPager pager = openGuide(R.id.btn_employee_go, EMPLOYEE_LABELS, EMPLOYEE_GIFS);

        tap(R.id.buttonSkip);
        // Skip jumps to the last page. On that page it finishes.
        assertEquals(3, pager.getCurrentItem());
        assertFalse(help.isFinishing());

        tap(R.id.buttonSkip);
        assertLeftForMain();
    }

    @Test
    public void tappingTheOpenButtonAgainClosesTheGuide() {
        openHelpFromLogin();
        openGuide(R.id.btn_employee_go, EMPLOYEE_LABELS, EMPLOYEE_GIFS);
        // While one guide is open, the other button is disabled.
        assertFalse(help.findViewById(R.id.btn_admin_go).isEnabled());

        tap(R.id.btn_employee_go);

        assertNull(guide());
        assertTrue(help.findViewById(R.id.btn_admin_go).isEnabled());
        assertEquals(0f, help.findViewById(R.id.btn_employee_go).getTranslationY(), 0f);
    }

    @Test
    public void mainActivityMenuOpensHelp() {
        // picked while the splash waits for the update check (which takes far longer than this)
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The menu is inflated later than setup, so it is waited for.
        AppTestSupport.waitFor("the menu", () -> toolbar.getMenu().findItem(R.id.login_help) != null);

        selectMenuItem(main, R.id.login_help);

        assertTrue(main.isFinishing());
        assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void checkScreenMenuOpensAboutWithNameAndVersion() {
        // Signing in with the ID leads from login to the check screen.
        LoginActivity login = startAtLogin();
        ((EditText) login.findViewById(R.id.inputField)).setText("1111");
        login.findViewById(R.id.submitButton).performClick();
        CheckActivity check = follow(login, CheckActivity.class);

        check.findViewById(R.id.backButton).performClick();
        AppTestSupport.run(100);
        // The latest popup's content view is the menu's list.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The item with id action_help is the one that opens About.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.action_help)
                menu.performItemClick(null, i, R.id.action_help);

        AboutActivity about = follow(check, AboutActivity.class);
        // About opens on top of the check screen, which stays.
        assertFalse(check.isFinishing());
        assertEquals("Geofencing\nVersion 1.14\n", AppTestSupport.visibleTexts(about.getWindow().getDecorView()));
    }
}
