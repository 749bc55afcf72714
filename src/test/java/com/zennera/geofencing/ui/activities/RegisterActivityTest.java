package com.zennera.geofencing.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import com.zennera.geofencing.AppTestSupport;
import com.zennera.geofencing.R;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.lib_zennera.javaz.web.Connection;
import com.zennera.geofencing.ui.fragment.register.FinalRegisterFragment;

import com.squareup.okhttp.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The company sign-up wizard, opened from the login screen's link as a user would, against the
 * replacement server (its start data has the user admin / admin@zennera-demo.example).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private Activity login;
    private RegisterActivity wizard;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.freshApp();
        // a new install: MainActivity routes to the login screen
        Activity top = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Follows MainActivity's starts for at most 40 rounds; if LoginActivity is never reached,
        // login holds whichever screen is on top and the lookups below fail.
        for (int i = 0; i < 40 && !(top instanceof LoginActivity); i++) {
            AppTestSupport.run(250);
            top = AppTestSupport.followStarts(top);
        }
        login = top;
        View link = login.findViewById(R.id.linkText);
        AppTestSupport.waitFor("the login form", () -> login.findViewById(R.id.mainContainer).getVisibility() == View.VISIBLE);
        assertEquals("Register your company", AppTestSupport.visibleTexts(link).trim());
        link.performClick();
        // The cast fails with ClassCastException if the link opens any screen but the wizard.
        wizard = (RegisterActivity) AppTestSupport.followStarts(login);
        // The login screen must stay open under the wizard; Close relies on that later.
        assertFalse(login.isFinishing());
        pager = wizard.findViewById(R.id.register_pager);
    }

    private <T extends View> T field(int id) {
        return pageView().findViewById(id);
    }

    private View pageView() {
        // Reads from the page the pager shows now, so after a page turn the same ids resolve on
        // the new page. The fragment's view must already exist.
        return ((RegisterActivity.RegisterFragmentAdapter) pager.getAdapter()).fragments[pager.getCurrentItem()].getView();
    }

    private void next() {
        wizard.findViewById(R.id.register_next).performClick();
        AppTestSupport.run(100);
    }

    private void choosePlan() {
        // Plan 1 of the three is the one later expected as "Business".
        AppTestSupport.waitFor("the plans", () -> ((ViewGroup) field(R.id.ll_plan_list)).getChildCount() == 3);
        ((ViewGroup) field(R.id.ll_plan_list)).getChildAt(1).performClick();
        AppTestSupport.waitFor("page 1", () -> pager.getCurrentItem() == 1);
    }

    /** Waits for the spinner's rows from the server: the prompt, then one row for each item. */
    private void choose(int spinnerId, int rows, int position) {
        // A count of rows means the prompt plus the server's items. For example, 5 means four
        // items, and position 0 is the prompt, so positions 1 and 2 pick real items.
        AppTestSupport.waitFor("the spinner rows", () -> ((Spinner) field(spinnerId)).getCount() == rows);
        ((Spinner) field(spinnerId)).setSelection(position);
    }

    private void fillCompany(String phone) {
        ((EditText) field(R.id.et_company_name)).setText("Acme Trading");
        ((EditText) field(R.id.et_phone_number)).setText(phone);
        choose(R.id.sp_domain, 5, 2);
        next();
    }

    private void fillAccount(String username) {
        ((EditText) field(R.id.et_username)).setText(username);
        ((EditText) field(R.id.et_email)).setText(username + "@acme.example");
        choose(R.id.sp_country, 5, 1);
        next();
    }

    private void fillPassword(String password, String confirmation) {
        ((EditText) field(R.id.et_password)).setText(password);
        ((EditText) field(R.id.et_confirm_password)).setText(confirmation);
        next();
    }

    private String error(int id) {
        CharSequence error = ((EditText) field(id)).getError();
        return error == null ? null : error.toString();
    }

    /** A wizard of this test's own, which it can turn or close. */
    private ActivityController<RegisterActivity> ownWizard() {
        // Started directly, not from login, so the test holds the controller for recreate and
        // destroy; wizard and pager are replaced.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        wizard = controller.get();
        pager = wizard.findViewById(R.id.register_pager);
        return controller;
    }

    /** Waits until the app has no request in flight, then runs what their answers posted. */
    private static void waitForAnswers() throws Exception {
        // Reads Connection's private field "client" by name, so renaming that field breaks this
        // helper with NoSuchFieldException.
        Field client = Connection.class.getDeclaredField("client");
        client.setAccessible(true);
        OkHttpClient http = (OkHttpClient) client.get(Connection.getInstance());
        // Zero running calls on the OkHttp dispatcher means every answer has arrived; run(100)
        // then lets the main-looper work those answers posted happen.
        AppTestSupport.waitFor("the answers", () -> http.getDispatcher().getRunningCallCount() == 0);
        AppTestSupport.run(100);
    }

    private Pair<Boolean, Boolean> taken(String username, String email) {
        AtomicReference<Pair<Boolean, Boolean>> answer = new AtomicReference<>();
        AppService.getInstance().checkUsernameAndEmail(username, email, answer::set);
        AppTestSupport.waitFor("the server's check", () -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void goodInputOnEveryPageRegistersTheCompany() {
        choosePlan();
        fillCompany("+966501234567");
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Business", ((TextView) wizard.findViewById(R.id.register_plan_name)).getText().toString());
        fillAccount("acme");
        // Leaving the account page waits on the server's username and email check, so the page
        // turn is awaited; the company page turns at once, as the check before shows.
        AppTestSupport.waitFor("page 3", () -> pager.getCurrentItem() == 3);
        fillPassword("Secret12", "Secret12");

        AppTestSupport.waitFor("the final page", () -> FinalRegisterFragment.isSuccessShown(wizard)
                && wizard.findViewById(R.id.tv_close_btn) != null);
        View done = wizard.getSupportFragmentManager().findFragmentByTag("success_fragment").getView();
        assertTrue(AppTestSupport.visibleTexts(done).contains("Your registration was sent"));
        // Each check pairs the new name with an unused counterpart, so first alone proves the
        // username was kept and second alone proves the email was kept.
        assertEquals(Boolean.TRUE, taken("acme", "other@acme.example").first);
        assertEquals(Boolean.TRUE, taken("other", "acme@acme.example").second);

        // Close goes back to the login screen, which stayed under the wizard
        done.findViewById(R.id.tv_close_btn).performClick();
        assertTrue(wizard.isFinishing());
        assertFalse(login.isFinishing());
        // Close only finishes the wizard; no new screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // "learn more" opens its web address and closes the wizard too
        done.findViewById(R.id.tv_learn_more).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(RegisterActivity.LearnMoreButtonClicked.WEB_PATH.FORTH.getUrl(), web.getDataString());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void eachFormPageStaysWithTheMessageOfItsFailingCheck() {
        choosePlan();
        fillCompany("+0966501234");
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Remove leading Zeros", error(R.id.et_phone_number));

        ((EditText) field(R.id.et_phone_number)).setText("+966501234567");
        next();
        // The space fails locally, so the page stays without a server round trip.
        fillAccount("acme corp");
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Remove any special characters", error(R.id.et_username));

        fillAccount("acme");
        AppTestSupport.waitFor("page 3", () -> pager.getCurrentItem() == 3);
        fillPassword("secret12", "secret12");
        assertEquals("password should contains  at least 1 Uppercase Alphabet, 1 Lowercase Alphabet and 1 Number",
                error(R.id.et_password));
        fillPassword("Secret12", "Secret13");
        assertEquals("password doesn't match", error(R.id.et_confirm_password));

        assertEquals(3, pager.getCurrentItem());
        assertFalse(FinalRegisterFragment.isSuccessShown(wizard));
        // None of the rejected pages registered anything.
        assertFalse(taken("acme", "acme@acme.example").first);
    }

    @Test
    public void aTakenUsernameKeepsTheAccountPageUntilItIsChanged() {
        choosePlan();
        fillCompany("+966501234567");
        fillAccount("admin");
        AppTestSupport.waitFor("the message", () -> error(R.id.et_username) != null);

        assertEquals(2, pager.getCurrentItem());
        assertEquals("username exists", error(R.id.et_username));
        // Only the username clashes; the email is not the seeded user's.
        assertNull(error(R.id.et_email));

        fillAccount("admin2");
        AppTestSupport.waitFor("page 3", () -> pager.getCurrentItem() == 3);
    }

    @Test
    public void aWizardMadeAnewWhenTheDeviceTurnsGoesOnWithItsShownPages() {
        ActivityController<RegisterActivity> controller = ownWizard();
        // The first load finishes before recreate, so the new activity must show its pages again.
        AppTestSupport.waitFor("the plans", () -> ((ViewGroup) field(R.id.ll_plan_list)).getChildCount() == 3);

        controller.recreate();
        wizard = controller.get();
        pager = wizard.findViewById(R.id.register_pager);
        choosePlan();
        fillCompany("+966501234567");

        assertEquals(2, pager.getCurrentItem());
        assertEquals("Business", ((TextView) wizard.findViewById(R.id.register_plan_name)).getText().toString());
    }

    @Test
    public void leavingBeforeTheAccountCheckAnswersDropsTheAnswer() throws Exception {
        ActivityController<RegisterActivity> controller = ownWizard();
        choosePlan();
        fillCompany("+966501234567");
        ((EditText) field(R.id.et_username)).setText("acme");
        ((EditText) field(R.id.et_email)).setText("acme@acme.example");
        choose(R.id.sp_country, 5, 1);
        wizard.findViewById(R.id.register_next).performClick();

        // Destroys the wizard while the username and email check may still be in flight; the test
        // passes only if the late answer and the callbacks it posts throw nothing.
        controller.pause().stop().destroy();
        waitForAnswers();
    }
}
