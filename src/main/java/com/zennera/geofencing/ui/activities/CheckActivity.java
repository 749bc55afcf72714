/*
 * Runs the main check screen, where an employee starts a check and is guided through it by a
 * notification panel. onCreate wires up the shared app service, logger and connection singletons,
 * builds the event handler around the view holder, registers this instance's callbacks on the
 * service, and sets up the popup menu and the bottom-navigation pager. A check click first shows
 * any blocking issue dialog, then takes either the QR-scan path or startCheckFlow. startCheckFlow
 * refreshes employee data through checkAndUpdateData and, once its one-slot flag is set, prompts
 * by check kind. NFC reads, location fixes and scan results are passed to the event handler, and
 * onDestroy removes every listener added in onCreate.
 */
package com.zennera.geofencing.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppChecks;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.enums.CheckKind;
import com.zennera.geofencing.core.enums.ValidationFailedKind;
import com.zennera.geofencing.core.interfaces.SyncResult;
import com.zennera.geofencing.core.object_model.EmployeeModel;
import com.zennera.geofencing.core.objects.ValidationFailedInfo;
import com.zennera.geofencing.core.objects.Zone;
import com.zennera.geofencing.lib_external.views.swipe.DismissPosition;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.Dialogs;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.Intents;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.LocationState;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.PermissionTools;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.androidz.ui.activities.LogActivity;
import com.zennera.geofencing.lib_zennera.androidz.ui.activities.NfcLocationActivity;
import com.zennera.geofencing.lib_zennera.androidz.ui.fragments.LiveLogFragment;
import com.zennera.geofencing.lib_zennera.androidz.ui.layout.NotificationPopup;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action2;
import com.zennera.geofencing.lib_zennera.javaz.tools.BinaryArray;
import com.zennera.geofencing.lib_zennera.javaz.web.Connection;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.services.CheckoutReceiver;
import com.zennera.geofencing.services.LocationIntentService;
import com.zennera.geofencing.services.LocationWarningReceiver;
import com.zennera.geofencing.services.ShiftNotificationReceiver;
import com.zennera.geofencing.ui.builders.NotificationFragmentBuilder;
import com.zennera.geofencing.ui.enums.CheckEventRequest;
import com.zennera.geofencing.ui.fragment.EmployeeLogFragment;
import com.zennera.geofencing.ui.fragment.EmployeeProfileFragment;
import com.zennera.geofencing.ui.fragment.NotificationFragment;
import com.zennera.geofencing.ui.layout.eventhandler.CheckActivityEventHandler;
import com.zennera.geofencing.ui.layout.viewholders.CheckActivityViewHolder;
import com.zennera.geofencing.ui.other.AppDialogs;
import com.zennera.geofencing.ui.other.Statics;

import java.util.HashMap;

import np.com.susanthapa.curved_bottom_navigation.CbnMenuItem;

import np.com.susanthapa.curved_bottom_navigation.CurvedBottomNavigationView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class CheckActivity extends NfcLocationActivity {
    /**
     * Request code passed to the issue dialog helper from both onResume and the check button, so
     * both paths report under the same code.
     */
    public static int permissionRequestCode = 1;

    /**
     * Holds the issue, error, Play services and employee-change dialogs, while secondaryDialogs
     * holds only the status notes from showNote; onResume dismisses both.
     */
    private Dialogs dialogs = null;
    private Dialogs secondaryDialogs = null;

    /**
     * Kept as a field so onDestroy can remove the same instance it registered on Connection in
     * onCreate.
     */
    private OnConnectionFailed connectionFailedListener = null;

    /**
     * Created in onCreate and read by nearly every method here, including through its viewHolder,
     * so none of them may run before onCreate.
     */
    private CheckActivityEventHandler eventHandler = null;
    /**
     * The single notification panel shared by the check flow, the service callbacks, the
     * connection error handler and the request results; each builder call reconfigures this one
     * instance.
     */
    private NotificationFragment notificationFragment = null;

    /**
     * Opens a 2000 ms window in which a second back press really goes back; a Handler clears it
     * afterwards.
     */
    private boolean backPressedOnce = false;

    /**
     * Last known location access state, seeded in onCreate; onResume compares it with a fresh
     * check to spot a new grant, and once it is true it is never set back to false.
     */
    private boolean permissionGranted = false;

    private NotificationPopup notificationPopup = null;

    /**
     * Seeded in onCreate with canScheduleExact, so when exact alarms are already allowed
     * sendShiftNotificationOnce never refreshes alarms; when they are not, the first later call
     * made after the permission appears refreshes them once and sets this flag.
     */
    private boolean shiftNotificationSent = false;

    /**
     * Null until onCheckFailed records a failure, so the fix button does nothing before the first
     * failed check.
     */
    private ValidationFailedKind lastValidationFailed = null;

    // This activity's callbacks on the shared app service, taken off it again in onDestroy.
    private final AppService.Listeners ownListeners = new AppService.Listeners();
    private final AppService.ErrorListeners ownErrorListeners = new AppService.ErrorListeners();

    /**
     * Shows an in-app note for preview broadcasts sent within the app; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver previewNoteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action, with another action or without extras are ignored
            // before any extra is read.
            if (intent == null || intent.getAction() == null) return;
            if (!intent.getAction().equals("com.zennera.geofencing.action.PREVIEW_NOTE")) return;
            if (intent.getExtras() == null) return;

            // A missing noteType reads as 0, the customised note. A type other than 0, 1 or 2
            // leaves title and message empty, so showNote shows nothing.
            int noteType = intent.getExtras().getInt("noteType", 0);

            String title = "";
            String message = "";

            Action<DialogInterface> onClickListener = CheckActivity::noOpDismiss;

            switch (noteType) {
                case 0: {
                    title = intent.getExtras().getString("noteCustomizedTitle", "").trim();
                    message = intent.getExtras().getString("noteCustomizedMessage", "").trim();

                    // Closing the customised note chains to the checkout status note, so two notes
                    // can appear one after the other.
                    onClickListener = CheckActivity.this::showFirstStatusNote;
                }

                break;

                case 1: {
                    title = CheckActivity.this.getString(R.string.str_enable_gps_title);
                    message = CheckActivity.this.getString(R.string.gps_is_disabled_1) + "\n\n" + CheckActivity.this.getString(R.string.gps_is_disabled_2);

                    onClickListener = dialog -> {
                        // Location state is checked again at click time, so settings open only if
                        // location is still off when the note is closed.
                        if (!LocationState.getInstance(context).isLocationEnabled()) {
                            CheckActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    };
                }

                break;

                case 2: {
                    title = CheckActivity.this.getString(R.string.str_checkout_title);
                    message = CheckActivity.this.getString(R.string.str_checkout_message);

                    // retryNote asks for state 1, which gives no content, so closing this note
                    // shows nothing further.
                    onClickListener = CheckActivity.this::retryNote;
                }

                break;
            }

            showNote(title, message, onClickListener);
        }
    };

    /**
     * Stops location updates when the employee type is 2, the device has NFC and QR is not forced.
     * In every other case it returns without doing anything.
     */
    public void stopLocationUpdatesIfNeeded()
    {
        AppService appService = AppService.getInstance();
        AppChecks appChecks = appService.getChecks();
        EmployeeModel.EmployeeProperty employeeProperty = appChecks.getLogic().getEmployeeProperty();

        if (employeeProperty.getType().getValue() != 2) return;
        if (!isNfcSupported()) return;
        if (employeeProperty.getForceQr().getValue()) return;

        LoggerService.logMessage("Check", "startLocationUpdateIfNeeded: stop location updates!");

        // Called on every onResume. For an employee of type 2 on an NFC device without forced QR,
        // the check relies on tags, so location updates are switched off through the inherited
        // activity method.
        disableLocationUpdates();
    }

    /**
     * Only state 0 can produce content, and only while a checkout is scheduled, location is on and
     * no location warning is active. In every other case title and message stay null and showNote
     * returns early.
     */
    private void showStatusNote(int state)
    {
        if (isFinishing()) return;

        String title = null;
        String message = null;
        Action<DialogInterface> onClick = null;

        if (state == 0) {
            if (CheckoutReceiver.isCheckoutScheduled(this) && LocationState.getInstance(this).isLocationEnabled() && !LocationWarningReceiver.getWarningActive()) {
                title = getString(R.string.str_checkout_title);
                message = getString(R.string.str_checkout_message);

                onClick = this::retryNote;
            }
        }

        showNote(title, message, onClick);
    }

    /**
     * The unused dialog parameter lets this method serve as an Action<DialogInterface> method
     * reference.
     */
    private void showFirstStatusNote(DialogInterface dialog)
    {
        showStatusNote(0);
    }

    private void retryNote(DialogInterface dialog)
    {
        showStatusNote(1);
    }

    /**
     * Used as a click action when a note needs nothing beyond closing.
     */
    private static void noOpDismiss(DialogInterface dialog)
    {

    }

    /**
     * Normalises and shows one note. The message is trimmed and an empty one drops the note; a
     * null or blank title becomes "". For example, title " Hi " and message " \n" give an empty
     * message, so nothing is shown. The note becomes a one-entry map from the (title, message)
     * pair to its click action, which AppDialogs turns into an action-list dialog.
     */
    private void showNote(String title, String message, Action<DialogInterface> onClick)
    {
        if (isFinishing()) return;
        if (message == null) return;

        message = message.trim();

        if (message.equals("")) return;

        if (title != null) {
            title = title.trim();
        }

        if (title == null || title.equals("")) title = "";

        if (onClick == null) {
            onClick = CheckActivity::noOpDismiss;
        }

        Pair<String, String> content = new Pair<>(title, message);

        HashMap<Pair<String, String>, Action<DialogInterface>> data = new HashMap<>();

        data.put(content, onClick);

        Dialog dialog = AppDialogs.createActionListDialog(this, data);

        // Shown through secondaryDialogs so notes stay apart from the issue dialogs in dialogs.
        secondaryDialogs.show(dialog);
    }

    /**
     * Refreshes shift alarms at most once per activity instance, and only once exact alarms can be
     * scheduled; a call made before that returns without setting the flag, so a later call can
     * still succeed.
     */
    private void sendShiftNotificationOnce()
    {
        if (shiftNotificationSent) return;
        if (!Statics.canScheduleExact(this)) return;

        shiftNotificationSent = true;

        ShiftNotificationReceiver.refreshShiftAlarms(this);
    }


    /**
     * Shows the Play services error dialog for the failed result. Making it non-cancelable means
     * the user must act on it before going on; 1121 is the request code passed to the library.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        super.onConnectionFailed(result);

        LoggerService.logMessage("Check", "Connection with google play service failed, employee need to update his play services");

        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 1121);

        dialog.setCancelable(false);

        dialogs.show(dialog);
    }

    @Override
    public void onTagRead(Intent intent, Tag nfcTag, String tagId, String action)
    {
        // The tag id is lower-cased, as are QR tag scans in onActivityResult, so both sources
        // reach the handler in the same case.
        eventHandler.onNfcTagRead(tagId.toLowerCase());
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // The superclass handles the fix first, then the event handler gets it for the running
        // check.
        super.onLocationChanged(location);

        eventHandler.onLocationChanged(location);
    }

    /**
     * Supplies the two pager pages, profile and log. The middle bottom-navigation item, work,
     * shows a separate container rather than a page.
     */
    private static class MyPagerAdapter extends FragmentStateAdapter {

        MyPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        // Return a new Fragment instance for each of the 2 pages
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return EmployeeProfileFragment.newInstance();

                case 1:
                    return EmployeeLogFragment.newInstance();

                default:
                    // Never reached while getItemCount returns 2; it only keeps the switch total.
                    return new Fragment();
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    /**
     * Back presses are handled in this order: an open log panel is closed first; a visible
     * notification panel swallows the press; otherwise two presses within 2000 ms are needed. For
     * example, a press shows the toast and sets the flag, and a second press 1500 ms later calls
     * super.onBackPressed.
     */
    @Override
    public void onBackPressed()
    {
        if (isLogVisible()) {
            hideLogFragment();
        } else {
            if (notificationFragment != null) {
                if (notificationFragment.isVisible()) return;
            }

            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;

                Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();

                // A Handler built with no arguments uses the current thread's looper, here the
                // main thread, so the reset runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }
    private boolean isLogVisible()
    {
        return eventHandler.viewHolder.workLayout.logContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the container and removes the fragment added under the "log_fragment" tag by
     * showLogFragment.
     */
    private void hideLogFragment()
    {
        eventHandler.viewHolder.workLayout.logContainer.setVisibility(View.GONE);
        Fragment logFragment = getSupportFragmentManager().findFragmentByTag("log_fragment");
        getSupportFragmentManager().beginTransaction().remove(logFragment).commit();
    }

    /**
     * Adds a new LiveLogFragment each time, so callers must only use it while the container is
     * hidden, as toggleLogFragment does.
     */
    private void showLogFragment()
    {
        eventHandler.viewHolder.workLayout.logContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().add(R.id.log_container, LiveLogFragment.newInstance(), "log_fragment").commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The factory must be set up before the AppService singleton is used. clearListeners drops
        // callbacks left by an earlier instance before registerEmployeeListeners installs this
        // one's.
        AppServiceFactory.init(this);
        AppService.getInstance().clearListeners();
        LoggerService.init(this);

        Connection connection = Connection.getInstance();
        connectionFailedListener = new OnConnectionFailed();
        connection.setErrorListener(connectionFailedListener);

        shiftNotificationSent = Statics.canScheduleExact(this);

        dialogs = new Dialogs(this);
        secondaryDialogs = new Dialogs(this);

        notificationPopup = new NotificationPopup(this);

        View root = findViewById(R.id.source);

        CheckActivityViewHolder viewHolder = new CheckActivityViewHolder(root);

        // The event handler must exist before setupMenu and setupPager, which both read its
        // viewHolder.
        eventHandler = new CheckActivityEventHandler(this, viewHolder);

        eventHandler.setClickAction(new OnCheckButtonClick());
        eventHandler.setListener(new OnRequestHandled());

        eventHandler.refreshCheckState();

        IntentFilter previewNoteFilter = new IntentFilter("com.zennera.geofencing.action.PREVIEW_NOTE");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which sends
        // PREVIEW_NOTE with its own package.
        ContextCompat.registerReceiver(this, previewNoteReceiver, previewNoteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        notificationFragment = new NotificationFragment
                .NotificationFragmentContextBuilder()
                .withActivity(this)
                .withPrimaryAction(new OnNotificationFragmentSwipe())
                .withSecondaryAction(new OnNotificationCancel())
                .withTertiaryAction(new OnMiddleButtonClickListener())
                .withQuaternaryAction(new OnFixButtonClickListener())
                .withContainerId(R.id.notification_container)
                .build();

        registerEmployeeListeners();

        LoggerService.logFormattedMessage("Check", "%s", AppService.getInstance().getChecks().getLogic().getTagInfo().getValue().toString());

        LoggerService.logFormattedMessage("Check", "nfc is %s", isNfcSupported() ? (isNfcEnabled() ? "enabled" : "disabled") : "missing");

        LoggerService.logFormattedMessage("Check", "waiting for a check with type %s", AppService.getInstance().getChecks().getCheckKind().name());

        // Real-time mode is shown by its own toolbar title.
        if (AppChecks.getInstance().isRealTime()) {
            setTitle(R.string.realtime_title);
        }

        // Starting value for the onResume comparison that detects a newly granted location
        // permission.
        permissionGranted = PermissionTools.hasLocationAccess(this);

        setupMenu();
        setupPager();
        requestNotificationPermission();
    }

    /**
     * Each chained assignment puts the same callback object into both the shared service's
     * listener slot and this activity's own copy. onDestroy hands that copy to removeListeners, so
     * only the callbacks this instance set are removed.
     */
    private void registerEmployeeListeners()
    {
        AppServiceFactory.getInstance().getAppService().listeners.onSyncFinished = ownListeners.onSyncFinished = new Action<Void>() {
            @Override
            public void accept(Void value) {
                // A finished sync clears every notification this app has posted.
                NotificationManagerCompat.from(CheckActivity.this).cancelAll();
            }
        };

        AppServiceFactory.getInstance().getAppService().listeners.onSyncResult = ownListeners.onSyncResult = new Action<SyncResult>() {
            @Override
            public void accept(SyncResult value) {
                LoggerService.logFormattedMessage("Check", "sync result {%s}", value.toString());

                // A sync result closes the notification panel after applying any pending builder
                // changes.
                notificationFragment.builder().applyAndDismiss();
            }
        };

        AppServiceFactory.getInstance().getAppService().errorListeners.onEmployeeChanged = ownErrorListeners.onEmployeeChanged = new Action<Void>() {
            @Override
            public void accept(Void value) {
                LoggerService.getInstance().log("Check", "employee type changed");

                dialogs.show(AppDialogs.createMessageDialog(CheckActivity.this, getString(R.string.employee_type_changed)));
            }
        };

        // When the employee code changes or the employee is deleted, receivers are stopped first
        // and the dialog's dismissal goes through GoToLogIn back to the login screen.
        AppServiceFactory.getInstance().getAppService().errorListeners.onRegisterRecheck = ownErrorListeners.onRegisterRecheck = new Action<Void>() {
            @Override
            public void accept(Void value) {
                LoggerService.getInstance().log("Check", "employee code changed");

                Statics.stopReceivers(CheckActivity.this);

                dialogs.show(AppDialogs.createDismissableDialog(CheckActivity.this, getString(R.string.employee_code_changed), new GoToLogIn()));
            }
        };

        AppServiceFactory.getInstance().getAppService().errorListeners.onRegisterInvalid = ownErrorListeners.onRegisterInvalid = new Action<Void>() {
            @Override
            public void accept(Void value) {
                LoggerService.getInstance().log("Check", "employee deleted");

                Statics.stopReceivers(CheckActivity.this);

                dialogs.show(AppDialogs.createDismissableDialog(CheckActivity.this, getString(R.string.employee_deleted_title), new GoToLogIn()));
            }
        };

        // Records the failure kind for the fix button and shows the failure text on the panel with
        // close, swipe and action button visible, after a 1000 ms delay.
        AppServiceFactory.getInstance().getAppService().errorListeners.onCheckFailed = ownErrorListeners.onCheckFailed = new Action2<CheckKind, ValidationFailedInfo>() {
            @Override
            public void accept(CheckKind checkKind, ValidationFailedInfo message) {
                lastValidationFailed = message.getKind();

                LoggerService.logFormattedMessage("Check", "request for check %s failed because %s", checkKind.name(), lastValidationFailed.name());

                notificationFragment
                        .builder()
                        .setMessage(message.getMessage(getApplicationContext()))
                        .setCloseShown(true)
                        .setSwipeButtonShown(true)
                        .setButtonShown(true)
                        .setDelay(1000)
                        .refresh();
            }
        };
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older versions
     * skip the request. The result comes to onRequestPermissionsResult, which does not filter by
     * request code 125.
     */
    private void requestNotificationPermission()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        boolean isGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED;

        if (!isGranted) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.POST_NOTIFICATIONS }, 125);
        }
    }

    /**
     * The popup menu is built on the first tap of the back button and reused afterwards, so the
     * hidden entries are set up only once.
     */
    private void setupMenu()
    {
        eventHandler.viewHolder.backButton.setOnClickListener(new View.OnClickListener() {

            private PopupMenu popupMenu = null;

            private static void showResultToast(Context context, AppChecks.Generator.GenerateResult result)
            {
                Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
            }

            private boolean handleMenuItem(Context context, MenuItem item)
            {
                int itemId = item.getItemId();
                if (itemId == R.id.action_help) {
                    Intent intent = new Intent(context, AboutActivity.class);
                    startActivity(intent);
                } else if (itemId == R.id.action_add) {
                    // Generates 1000 dummy real-time records and shows a toast with the message of
                    // each result the generator reports.
                    Toast.makeText(context, "Generating 1000 realtime records", Toast.LENGTH_SHORT).show();
                    AppChecks.Generator.generateDummyData(1000, result -> showResultToast(context, result));
                } else if (itemId == R.id.action_log) {
                    LogActivity.start(context, "GeoFencingTrack");
                } else if (itemId == R.id.logout) {
                    // Logout resets the app service, stops the alarms and clears notifications
                    // before going back to login. finish() removes this activity from the back stack.
                    AppService.getInstance().reset();
                    Statics.stopReceivers(context);
                    finish();
                    startActivity(new Intent(context, LoginActivity.class));
                } else if (itemId == R.id.mode_selection) {
                    Intent intent = new Intent(context, MainActivity.class);
                    // Mode selection also finishes this screen before opening MainActivity.
                    finish();
                    startActivity(intent);
                } else if (itemId == R.id.service_log) {
                    toggleLogFragment();
                }

                return true;
            }

            @Override
            public void onClick(View source)
            {
                if (popupMenu == null) {
                    Context context = CheckActivity.this;
                    Menu menu;

                    popupMenu = new PopupMenu(context, source);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());

                    menu = popupMenu.getMenu();

                    // hidden menu entries
                    menu.findItem(R.id.action_hidden_1).setVisible(false);
                    menu.findItem(R.id.action_hidden_2).setVisible(false);

                    popupMenu.setOnMenuItemClickListener(item -> handleMenuItem(context, item));
                }

                popupMenu.show();
            }
        });
    }

    private void setupPager()
    {
        // Swiping is disabled, so pages change only through the bottom navigation. An offscreen
        // limit of 2 keeps both pages alive, so their fragments can be found by tag when a tab is
        // chosen.
        CheckActivityViewHolder holder = eventHandler.viewHolder;
        RelativeLayout container = holder.container;
        ViewPager2 pager = holder.pager;
        CurvedBottomNavigationView view = holder.bottomNavigation;
        TextView[] labels = holder.tabLabels;

        // The pager adapter, which provides the pages to the view pager widget.
        FragmentStateAdapter pagerAdapter = new MyPagerAdapter(this);
        pager.setUserInputEnabled(false);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(2);

        CbnMenuItem[] items = new CbnMenuItem[] {
                new CbnMenuItem(R.drawable.ic_home_white_24dp, R.drawable.ic_bg_home_circle, R.id.page_location),
                new CbnMenuItem(R.drawable.ic_work_white_24dp, R.drawable.ic_bg_work_circle, R.id.page_work),
                new CbnMenuItem(R.drawable.ic_timelapse_white_24dp, R.drawable.ic_bg_timelapse_circle, R.id.page_logs),
        };

        // Index 1, the work item, starts selected, and its label gets the highlight colour to
        // match.
        view.setMenuItems(items, 1);
        labels[1].setTextColor(ContextCompat.getColor(this, R.color.colorSoho));

        view.setOnMenuItemClickListener((bottomCbnMenuItem, i) -> {
            // i is the index of the chosen item; its label gets the highlight colour and every
            // other label the plain one.
            for (int index = 0; index < labels.length; index++) {
                int color = index == i ? R.color.colorSoho : R.color.colorPurplish;

                labels[index].setTextColor(ContextCompat.getColor(this, color));
            }

            int id = bottomCbnMenuItem.getDestinationId();

            // Work shows the container and hides the pager; the other two tabs do the opposite.
            container.setVisibility(id == R.id.page_work ? View.VISIBLE : View.INVISIBLE);
            pager.setVisibility(id == R.id.page_work ? View.INVISIBLE : View.VISIBLE);

            if (id == R.id.page_location) {
                pager.setCurrentItem(0);

                // "f" plus the position matches the tag FragmentStateAdapter gives its fragments
                // under default item ids, so the live profile page is found and refreshed. The
                // instanceof check also covers a fragment that does not exist yet.
                String tag = "f" + pager.getCurrentItem();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

                if (fragment instanceof EmployeeProfileFragment) {
                    EmployeeProfileFragment profileFragment = (EmployeeProfileFragment) fragment;

                    profileFragment.refreshProfile();
                }
            } else if (id == R.id.page_work) {
                // The work layout is rebound with the current check status.
                holder.workLayout.refresh(this, AppServiceFactory.getInstance().getAppService().getChecks().getLogic().getEmployeeProperty().getCheckStatus().getValue());
            } else if (id == R.id.page_logs) {
                pager.setCurrentItem(1);

                String tag = "f" + pager.getCurrentItem();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

                if (fragment instanceof EmployeeLogFragment) {
                    EmployeeLogFragment logFragment = (EmployeeLogFragment) fragment;

                    // Opening the logs tab reloads the log page with both arguments null.
                    logFragment.loadLog(null, null);
                }
            }

            // The click listener's type requires a return value, so null is returned.
            return null;
        });
    }

    private void toggleLogFragment()
    {
        CheckActivityViewHolder holder = eventHandler.viewHolder;

        // Only GONE counts as collapsed; any other visibility leads to hideLogFragment.
        boolean isCollapsed = holder.workLayout.logContainer.getVisibility() == View.GONE;

        if (isCollapsed) {
            showLogFragment();
        } else {
            hideLogFragment();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        AppService appService = AppService.getInstance();
        AppChecks checks = appService.getChecks();
        EmployeeModel.EmployeeProperty employee = checks.getLogic().getEmployeeProperty();

        // Both dialog holders are cleared so the issue dialog below is judged again on the current
        // state rather than left over from before.
        dialogs.dismiss();
        secondaryDialogs.dismiss();

        // A shown issue dialog takes priority, and the shift alarm refresh waits until no issue is
        // left.
        boolean shown = AppDialogs.showIssueDialogIfNeeded(dialogs, this, permissionRequestCode, employee.getType().getValue(), employee.getForceQr().getValue());

        if (!shown) {
            sendShiftNotificationOnce();
        }

        showStatusNote(0);

        stopLocationUpdatesIfNeeded();

        // This local shadows the field, so the field is named with this. when it is compared and
        // updated.
        boolean permissionGranted = PermissionTools.hasLocationAccess(this);

        if (permissionGranted) {
            // With location access present, notification 1204 is cancelled.
            NotificationManagerCompat.from(this).cancel(1204);
        }

        // The GPS request broadcast goes out only on the change from no access to access, and only
        // to this app's package. A later onResume with access unchanged sends nothing.
        if (permissionGranted && !this.permissionGranted) {
            sendBroadcast(new Intent(getString(R.string.gps_request_intent_title)).setPackage(getPackageName()));

            this.permissionGranted = true;
        }

        // If location updates stopped while the employee is still checked in, in real-time mode
        // and with a checked-in last record, the external service is switched back on.
        if (permissionGranted && !LocationIntentService.isLocationUpdatesActive()) {
            AppChecks appChecks = AppChecks.getInstance();

            boolean checkedIn = appChecks.isCheckedIn();
            boolean isRealTime = appChecks.isRealTime();
            boolean lastRecordCheckedIn = appChecks.isLastRecordCheckedIn();

            if (checkedIn && isRealTime && lastRecordCheckedIn) {
                AppService.getInstance().getExternalService().setActive(true);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        Connection connection = Connection.getInstance();

        // Removes exactly what onCreate added: the connection error listener, this instance's
        // service callbacks and the preview receiver.
        connection.removeErrorListener(connectionFailedListener);

        AppService.getInstance().removeListeners(ownListeners, ownErrorListeners);

        // unregisterReceiver throws when the receiver is not registered; that case is ignored so
        // destruction always reaches super.onDestroy.
        try {
            unregisterReceiver(previewNoteReceiver);
        } catch (Exception ignored) {

        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Runs for every permission result, whatever the request code, including the notification
        // request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (PermissionTools.hasLocationAccess(this)) {
            NotificationManagerCompat.from(this).cancel(1204);

            // From API 34 (UPSIDE_DOWN_CAKE), a checked-in real-time employee whose last record is
            // a check-in gets the external service reactivated, but only when at least one of the
            // requested permissions is a location one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                final AppChecks appChecks = AppChecks.getInstance();

                boolean checkedIn = appChecks.isCheckedIn();
                boolean isRealTime = appChecks.isRealTime();
                boolean lastRecordCheckedIn = appChecks.isLastRecordCheckedIn();

                if (checkedIn && isRealTime && lastRecordCheckedIn) {
                    for (String permission : permissions) {
                        if (!PermissionTools.isLocationPermission(permission)) continue;

                        AppService.getInstance().getExternalService().setActive(true);

                        break;
                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // If only background location was requested and it was denied on API 29 or later, the
            // app settings screen opens so the user can grant it there, unless it turns out to be
            // granted after all.
            if (permissions.length == 1 && permissions[0].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION) && grantResults[0] == android.content.pm.PackageManager.PERMISSION_DENIED) {
                boolean permissionGranted = PermissionTools.hasBackgroundLocation(this);

                if (!permissionGranted) {
                    startActivity(Intents.appSettingsIntent(this));
                }
            }
        }
    }

    /**
     * Handles the check button. A shown issue dialog blocks the check; otherwise any pending shift
     * notification is cancelled and the alarms may be refreshed before the check starts.
     */
    private class OnCheckButtonClick implements Action<View> {

        /**
         * Shift alarms are refreshed only when the employee update succeeds; a failure changes
         * nothing.
         */
        private void onShiftResult(WebResult result)
        {
            boolean successful = result.successful;

            if (successful) {
                ShiftNotificationReceiver.refreshShiftAlarms(CheckActivity.this);
            }
        }

        @Override
        public void accept(View source)
        {
            AppService appService = AppService.getInstance();
            AppChecks checks = appService.getChecks();
            EmployeeModel.EmployeeProperty employeeProperty = checks.getLogic().getEmployeeProperty();

            boolean shown = AppDialogs.showIssueDialogIfNeeded(dialogs, CheckActivity.this, permissionRequestCode, employeeProperty.getType().getValue(), employeeProperty.getForceQr().getValue());

            if (!shown) {
                ShiftNotificationReceiver.cancelShiftNotification(CheckActivity.this);

                sendShiftNotificationOnce();

                // While a zone QR verification is required the QR path is taken, and the employee
                // data is refreshed in parallel. The result of the scan arrives in onActivityResult.
                if (Statics.isCurrentVerificationRequired()) {
                    IntentIntegrator integrator = new IntentIntegrator(CheckActivity.this);

                    integrator.setPrompt("Scan QR Code");
                    integrator.setCameraId(0);
                    integrator.setBeepEnabled(false);
                    integrator.setBarcodeImageEnabled(false);
                    integrator.initiateScan();

                    Action<WebResult> onResult = result -> onShiftResult(result);

                    AppServiceFactory.getInstance().getAppService().updateEmployeeRemote(onResult, null, 5);
                } else {
                    // Clears any zone chosen by an earlier QR scan, so this check starts without
                    // one; onActivityResult sets it again before its own startCheckFlow.
                    Statics.autoZone = null;

                    startCheckFlow();
                }
            }
        }
    }

    private class OnNotificationCancel implements Action<View> {

        @Override
        public void accept(View view)
        {
            // Cancelling resets the handler's check state before the panel is dismissed.
            LoggerService.getInstance().log("CheckActivity", "Task Canceled");

            CheckActivity.this.eventHandler.reset();
            CheckActivity.this.notificationFragment.dismiss();
        }
    }

    private class OnNotificationFragmentSwipe implements Action<DismissPosition> {

        @Override
        public void accept(DismissPosition dir)
        {
            // Left swipe starts waiting for a location and right swipe waits for a tag or camera
            // scan; other positions are ignored.
            switch (dir) {
                case LEFT:
                    CheckActivity.this.eventHandler.startLocationWait();

                    break;

                case RIGHT:
                    CheckActivity.this.eventHandler.waitForTagOrCamera();

                    break;
            }
        }
    }

    /**
     * Decides whether the check may go on. Without an employee it shows a contact-admin message
     * and leaves the flag unset, so no prompt follows. Offline, the flag is set at once and the
     * check goes on with stored data. Online, an update message is shown and the remote employee
     * update decides through onShiftUpdateResult.
     */
    private void checkAndUpdateData(BinaryArray flag)
    {
        AppService appService = AppService.getInstance();
        AppChecks checks = appService.getChecks();

        if (!checks.hasEmployee()) {
            notificationFragment.builder()
                    .setMessage("Your data is not found!\nPlease contact the admin.")
                    .setCloseShown(false)
                    .setSwipeButtonShown(true)
                    .refresh();

            return;
        }

        boolean online = AndroidTools.isNetworkAvailable(this);

        if (!online) {
            // Setting slot 0 of the shared flag is how this method lets startCheckFlow's prompt
            // logic go on.
            flag.set(0, true);

            return;
        }

        notificationFragment.builder()
                .setMessage("Updating necessary info")
                .setCloseShown(false)
                .setSwipeButtonShown(true)
                .refresh();

        Action<WebResult> onResult = result -> onShiftUpdateResult(flag, result);

        AppServiceFactory.getInstance().getAppService().updateEmployeeRemote(onResult, null, 5);
    }

    /**
     * A success lets the flow go on and refreshes shift alarms. A failure lets it go on unless the
     * SQL result code is one of the two listed. For example, code 99991 leaves proceed false, so
     * the flag stays unset and no prompt appears.
     */
    private void onShiftUpdateResult(BinaryArray flag, WebResult result)
    {
        boolean successful = result.successful;
        boolean proceed = false;

        if (successful) {
            proceed = true;

            ShiftNotificationReceiver.refreshShiftAlarms(this);
        } else {
            // result codes 99991 and 99992 stop the check flow
            proceed = result.getSqlResult().resultCode != 99991 && result.getSqlResult().resultCode != 99992;
        }

        if (proceed) {
            flag.set(0, true);
        }
    }

    private class OnMiddleButtonClickListener implements Action<View> {
        @Override
        public void accept(View value)
        {
            // The middle panel button starts the check that matches the current check kind.
            eventHandler.startCheckByKind();
        }
    }

    private class OnFixButtonClickListener implements Action<View> {

        @Override
        public void accept(View value)
        {
            // Shows the last failure kind by name in a dialog whose button only closes it.
            if (lastValidationFailed == null) return;

            AlertDialog dialog = new AlertDialog.Builder(CheckActivity.this)
                    .setTitle(lastValidationFailed.name())
                    .setPositiveButton(getString(R.string.str_send), null)
                    .setMessage(getString(R.string.str_dismiss))
                    .create();

            dialogs.show(dialog);
        }
    }

    /**
     * Runs a check in two stages. It first shows the geo-check prompt with checkAndUpdateData as
     * its callback. The listener on the one-slot flag then picks the kind-specific prompt once
     * checkAndUpdateData sets slot 0.
     */
    private void startCheckFlow()
    {
        final BinaryArray flag = new BinaryArray(1);

        flag.setListener(new Action<Void>() {

            public void accept(Void value)
            {
                AppChecks checks = AppServiceFactory.getInstance().getAppService().getChecks();
                CheckKind kind = checks.getCheckKind();

                NotificationFragmentBuilder builder = null;

                Runnable action = null;

                switch (kind) {
                    case GEO: {
                        String geoCheckTitle = CheckActivity.this.getString(R.string.geo_check_title);

                        builder = CheckActivity.this.notificationFragment
                                .builder()
                                .setMessage(geoCheckTitle)
                                .setSwipeButtonShown(true)
                                .setAnimationRes(eventHandler.getArrowResId());

                        action = new Runnable() {

                            @Override
                            public void run() {
                                CheckActivity.this.eventHandler.startLocationWait();
                            }
                        };

                    }

                    break;

                    case TAG: {
                        // The TAG prompt mentions tags only when the check logic reports NFC
                        // enabled; otherwise it mentions the camera alone.
                        int tagCheckTitle = AppService.getInstance().getChecks().getLogic().isNfcEnabled() ? R.string.tag_camera_check_title : R.string.camera_check_title;

                        builder = CheckActivity.this.notificationFragment
                                .builder()
                                .setMessage(CheckActivity.this.getString(tagCheckTitle))
                                .setAnimationRes(eventHandler.getArrowResId())
                                .setSwipeButtonShown(true);

                        action = new Runnable() {

                            @Override
                            public void run() {
                                CheckActivity.this.eventHandler.waitForTagOrCamera();
                            }
                        };

                    }

                    break;

                    case BOTH:
                        // For BOTH, an employee who is not checked in only sees the double-check
                        // message, with no callback, and the flow stops there. A checked-in one
                        // gets the transition message and a tag-mode check.
                        if (!checks.isCheckedIn()) {
                            CheckActivity.this.notificationFragment
                                    .builder()
                                    .setMessage(CheckActivity.this.getString(R.string.double_check_title))
                                    .setIconShown(true)
                                    .setAnimationRes(eventHandler.getArrowResId())
                                    .setSwipeButtonShown(true)
                                    .show();
                            return;
                        }

                        String doubleCheckTitle = getString(R.string.transition_without_geo_check);

                        builder = CheckActivity.this.notificationFragment
                                .builder()
                                .setMessage(doubleCheckTitle)
                                .setAnimationRes(eventHandler.getArrowResId());

                        action = new Runnable() {

                            @Override
                            public void run() {
                                CheckActivity.this.eventHandler.startCheckByTagMode();
                            }
                        };

                        break;

                    default:
                        // Any other kind shows no second prompt, which also keeps the null builder
                        // from being used.
                        return;
                }

                builder.showWithCallback(action);
            }
        });

        Runnable action = () -> {
            checkAndUpdateData(flag);
        };

        String geoCheckTitle = CheckActivity.this.getString(R.string.geo_check_title);

        // This first prompt always uses the geo-check title, whatever the check kind.
        NotificationFragmentBuilder builder = CheckActivity.this.notificationFragment
                .builder()
                .setMessage(geoCheckTitle)
                .setSwipeButtonShown(true)
                .setAnimationRes(eventHandler.getArrowResId());

        builder.showWithCallback(action);
    }

    private class OnRequestHandled implements Action<CheckEventRequest> {

        public void accept(CheckEventRequest request)
        {
            LoggerService.getInstance().log("CheckActivity", request.name());

            boolean handled = false;

            // The three CHECKED_ results show the request-sent message with swipe hidden. Every
            // other request shows its own message resource in red with swipe shown.
            switch (request) {
                default:
                    break;

                case CHECKED_QR:
                case CHECKED_NFC:
                case CHECKED_GEO:
                    handled = true;

                    notificationFragment
                            .builder()
                            .setMessage(getString(R.string.request_check_sent))
                            .setSwipeButtonShown(false)
                            .refresh();

                    break;
            }

            if (!handled) {
                notificationFragment
                        .builder()
                        .setMessage(getString(request.getMessageResId()))
                        .setTextColor(Color.RED)
                        .setSwipeButtonShown(true)
                        .refresh();
            }

            // This check is separate from the switch, so a cancelled task closes the panel after
            // 1500 ms whichever message was set.
            if (request.isTaskCancelled()) {
                notificationFragment
                        .builder()
                        .setDelay(1500)
                        .applyAndDismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // parseActivityResult returns null for results that are not from the scanner, so other
        // activity results skip this block.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            //handle scanned result
            String scannedData = result.getContents();

            // A null scan result (a cancelled scan) is treated as empty.
            if (scannedData == null) {
                scannedData = "";
            }

            // While a tag is awaited the scan is that tag, lower-cased as tags are stored; outside
            // tag mode 0 an empty one cancels the check.
            if (eventHandler.isAwaitingTag()) {
                eventHandler.onQrTagReceived(scannedData.toLowerCase());
                return;
            }

            // Outside tag mode a non-empty scan is read as a zone id within the current zone type.
            // An allowed zone becomes the auto zone and starts the check flow; a zone that is not
            // allowed gives an alert naming the selected zone, or "In Location" when none is
            // selected; an unknown id gives a separate alert.
            if (!TextUtils.isEmpty(scannedData)) {
                int type = Statics.getCurrentZoneType();

                Zone zone = Statics.findZoneById(type, scannedData);

                if (zone != null) {
                    boolean allowed = Statics.isZoneAllowed(type, zone);

                    if (allowed) {
                        Statics.autoZone = zone;

                        startCheckFlow();
                    } else {
                        String currentZoneName = "In Location";

                        if (Statics.selectedZone != null) {
                            currentZoneName = Statics.selectedZone.getName();
                        }

                        String errorMsg = getString(R.string.checked_out_qr_error, currentZoneName);

                        Statics.showAlert(this, getString(R.string.invalid_zone_title), errorMsg, Statics.AlertDialogType.ALERT);
                    }
                } else {
                    Statics.showAlert(this, getString(R.string.seems_error_title), getString(R.string.geo_unsupported_employee_checked_out), Statics.AlertDialogType.ALERT);
                }
            }
        }
    }

    /**
     * Connection errors are shown on the panel with the action button visible. The work is posted
     * with runOnUiThread because view changes must run on the UI thread.
     */
    private class OnConnectionFailed implements Action<Exception> {

        @Override
        public void accept(Exception value)
        {
            runOnUiThread(new Runnable() {
                public void run()
                {
                    value.printStackTrace();

                    notificationFragment
                            .builder()
                            .setMessage("There's no internet connection\nYour phone has week signal and can't communicate with the server")
                            .setCloseShown(false)
                            .setSwipeButtonShown(true)
                            .setButtonShown(true)
                            .refresh();
                }
            });
        }
    }

    /**
     * Attached as a dismiss listener, so it runs however the employee-change dialog is closed:
     * colours are reset, this screen finishes and login opens.
     */
    private class GoToLogIn implements DialogInterface.OnDismissListener {

        public void onDismiss(DialogInterface dialog)
        {
            Preferences.getInstance().resetColors();

            finish();

            startActivity(new Intent(CheckActivity.this, LoginActivity.class));
        }
    }

    /**
     * Shows a fixed toast for an action whose address is not set yet.
     */
    private class UrlNotSetAction implements Action<View> {
        @Override
        public void accept(View source)
        {
            Toast.makeText(getApplicationContext(), "Url not set yet", Toast.LENGTH_SHORT).show();
        }
    }
}
