/*
 * Runs the app's startup screen: it sets up the shared services and notification channels, then
 * decides where to go next. routeStartup first checks for a forced close, then runs an update
 * check whose answer calls routeStartup again without the check, then looks for a deep link and
 * whether an employee is known. With an employee it starts a record sync, or offline marks every
 * step flag at once. Callbacks hooked onto the shared AppService set the flags in stepFlags as the
 * employee, tag and sync results arrive, and the listener on stepFlags finishes this screen and
 * opens CheckActivity. Failures and account problems replace the progress view with one action
 * button through showActionMessage.
 */
package com.zennera.geofencing.ui.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.Tag;
import com.zennera.geofencing.core.statics.Configs;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.Intents;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.LocationState;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.UpdateManager;
import com.zennera.geofencing.lib_zennera.androidz.ui.activities.LogActivity;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.tools.BinaryArray;
import com.zennera.geofencing.lib_zennera.javaz.web.Connection;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.services.CheckoutReceiver;
import com.zennera.geofencing.services.ShiftNotificationReceiver;
import com.zennera.geofencing.ui.layout.viewholders.MainActivityViewHolder;
import com.zennera.geofencing.ui.other.Statics;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    private MainActivityViewHolder viewHolder;
    /**
     * Set only when routeStartup runs the update check; onDestroy takes it off the shared
     * Connection again.
     */
    private OnWebFailure webFailureListener;
    private BinaryArray stepFlags = new BinaryArray(4);// startup steps: employee, tags, update check, app data
    /**
     * True for two seconds after a first back press; a second press inside that window leaves the
     * screen.
     */
    boolean backPressedOnce = false;
    // This activity's callbacks on the shared app service, taken off it again in onDestroy.
    private final AppService.Listeners ownListeners = new AppService.Listeners();
    private final AppService.ErrorListeners ownErrorListeners = new AppService.ErrorListeners();

    @Override
    public void onBackPressed() {
        // Example: a press at 0 ms shows the toast and arms the flag; a press at 1500 ms exits,
        // while one at 2500 ms finds the flag cleared and shows the toast again.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();

            // A Handler built with no looper posts to the current thread's looper, the main one
            // here, so the reset runs on the UI thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before registerActionListeners and routeStartup, both of which go through
        // AppServiceFactory.getInstance().
        AppServiceFactory.init(this);
        createNotificationChannels();
        // viewHolder has to exist before routeStartup, which writes to its title text.
        viewHolder = new MainActivityViewHolder(findViewById(R.id.main_root));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Preferences is set up here, before routeStartup reads the forced-close and needs-update
        // flags from it.
        Preferences.init(MainActivity.this);
        Statics.restoreSelectedZone();

        // Callbacks are hooked on before routeStartup starts any request, so the results of those
        // requests find them in place.
        registerActionListeners();

        prepareUi();
        routeStartup(true);

    }

    private void registerActionListeners() {
        // Hands off to CheckActivity; it does nothing once this screen is finishing or when no
        // employee is known, so a second call after finish() cannot start CheckActivity again.
        stepFlags.setListener(new Action<Void>() {
            @Override
            public void accept(Void aVoid) {
                if (isFinishing())
                    return;
                if (!AppServiceFactory.getInstance().getAppService().getChecks().hasEmployee())
                    return;
                // Schedules an automatic checkout first when GPS is off, while still on this
                // screen, and only then leaves for CheckActivity.
                autoCheckoutIfGpsOff();
                MainActivity.this.finish();
                startActivity(new Intent(MainActivity.this, CheckActivity.class));
            }
        });

        // Each callback is stored both on the shared service and in ownListeners, the same
        // instance in both, so onDestroy can hand exactly these to removeListeners.
        AppServiceFactory.getInstance().getAppService().listeners.onEmployee = ownListeners.onEmployee =
                new Action<WebResult<Employee>>() {
                    @Override
                    public void accept(WebResult<Employee> employeeWebResult) {
                        // A failed employee result sets no flag, so step 0 stays unset and the
                        // shift alarms are not refreshed.
                        if (employeeWebResult.successful) {
                            ShiftNotificationReceiver.refreshShiftAlarms(MainActivity.this);
                            stepFlags.set(0, true);
                        }
                    }
                };

        AppServiceFactory.getInstance().getAppService().listeners.onTags = ownListeners.onTags =
                new Action<WebResult<List<Tag>>>() {
                    @Override
                    public void accept(WebResult<List<Tag>> listWebResult) {
                        // The tags step counts as done whatever the result, success or failure.
                        stepFlags.set(1, true);
                    }
                };

        AppServiceFactory.getInstance().getAppService().listeners.onSyncFinished = ownListeners.onSyncFinished =
                new Action<Void>() {
                    @Override
                    public void accept(Void aVoid) {
                        // Without an employee none of the follow-up calls are made and the app
                        // data step stays unset.
                        if (!AppService.getInstance().getChecks().hasEmployee())
                            return;
                        AppServiceFactory.getInstance().getAppService().updateEmployee();
                        AppServiceFactory.getInstance().getAppService().fireStartEvent();
                        // Step 3 is set right after the two calls above are made.
                        stepFlags.set(3, true);
                    }
                };

        AppServiceFactory.getInstance().getAppService().listeners.onRecordsToSend = ownListeners.onRecordsToSend =
                new Action<Integer>() {
                    @Override
                    public void accept(final Integer count) {
                        // The count may arrive off the main thread, so the title is changed
                        // through runOnUiThread.
                        if (isFinishing())
                            return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: a count of 5 shows "syncing local records, 5r left"; 0
                                // or less shows the generic sync text.
                                if (count > 0)
                                    viewHolder.titleText.setText(String.format("syncing local records, %dr left", count));
                                else
                                    viewHolder.titleText.setText("syncing app data...");
                            }
                        });
                    }
                };

        // Both account errors leave this screen for LoginActivity only when the user taps the
        // button, and stop the app's receivers first.
        AppServiceFactory.getInstance().getAppService().errorListeners.onRegisterRecheck = ownErrorListeners.onRegisterRecheck =
                new Action<Void>() {
                    @Override
                    public void accept(Void aVoid) {
                        showActionMessage(getResources().getText(R.string.employee_code_changed_message), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Statics.stopReceivers(MainActivity.this);
                                MainActivity.this.finish();
                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            }
                        });
                    }
                };

        AppServiceFactory.getInstance().getAppService().errorListeners.onRegisterInvalid = ownErrorListeners.onRegisterInvalid =
                new Action<Void>() {
                    @Override
                    public void accept(Void aVoid) {
                        showActionMessage(getResources().getText(R.string.employee_deleted_message), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Statics.stopReceivers(MainActivity.this);
                                MainActivity.this.finish();
                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            }
                        });
                    }
                };
    }

    private void prepareUi() {
    }

    private void routeStartup(boolean allowUpdateCheck) {
        // A forced close recorded in Preferences ends startup here and opens the log screen
        // instead.
        if (Preferences.getInstance().wasApplicationForcedClosed()) {
            finish();
            LogActivity.start(this, "ZoneWatch");
            return;
        }

        boolean hasNetwork = AndroidTools.isNetworkAvailable(MainActivity.this);
        // The update check needs both the caller's permission and a network; its answer comes back
        // through OnNewUpdate, which calls routeStartup(false).
        if (allowUpdateCheck && hasNetwork) {
            viewHolder.titleText.setText("checking for updates...");
            webFailureListener = new OnWebFailure();
            // Network errors during the update check go to OnWebFailure, which shows the failure
            // button.
            Connection.getInstance().setErrorListener(webFailureListener);
            new UpdateManager(Configs.values.get("updateCheck"), null)
                    .checkForUpdate(new OnNewUpdate());
        } else if (Preferences.getInstance().isAppNeedUpdate()) {
            showActionMessage(getResources().getText(R.string.app_needs_update), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.finish();
                    startActivity(Intents.appSettingsIntent(MainActivity.this));
                }
            });
        } else {
            // A launch carrying a data Uri goes to LoginActivity before any employee check.
            if (!redirectDeepLink()) {
                if (!AppService.getInstance().getChecks().hasEmployee()) {
                    MainActivity.this.finish();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    // With a network the records are sent to the service; offline all four step
                    // flags are set directly instead of waiting on requests.
                    if (hasNetwork)
                        AppServiceFactory.getInstance().getAppService()
                                            .sendRecordsAndNotify(null);
                    else
                        stepFlags.setAll();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes this screen's callbacks off the shared Connection and AppService so they no longer
        // point at a destroyed activity.
        Connection.getInstance().removeErrorListener(webFailureListener);
        AppService.getInstance().removeListeners(ownListeners, ownErrorListeners);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true; only the help item finishes this
        // screen and opens HelpActivity.
        if (item.getItemId() == R.id.login_help) {
            finish();
            Intent intent = new Intent(MainActivity.this, HelpActivity.class);
            startActivity(intent);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean redirectDeepLink() {
        Intent intent = getIntent();
        // The incoming intent is reused and only retargeted to LoginActivity, so its data and
        // extras go along with it.
        if (intent != null && intent.getData() != null) {
            intent.setClass(this, LoginActivity.class);
            finish();
            startActivity(intent);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Handles the update check answer. Example: false stores false, sets step 2 and runs
     * routeStartup(false), which goes on to the deep link and employee checks; true stores true,
     * leaves step 2 unset, and the second pass shows the needs-update button.
     */
    private class OnNewUpdate implements Action<Boolean> {
        @Override
        public void accept(Boolean isUpdateNeeded) {
            Preferences.getInstance().setAppNeedUpdate(isUpdateNeeded);
            stepFlags.set(2, !isUpdateNeeded);
            routeStartup(false);
        }
    }

    /**
     * Shows the network failure button; tapping it opens a non-cancelable dialog with the
     * exception message, and dismissing that dialog finishes this screen.
     */
    private class OnWebFailure implements Action<Exception> {
        OnWebFailure() {
        }

        @Override
        public void accept(final Exception exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showActionMessage(getResources().getText(R.string.network_failure), new View.OnClickListener() {
                        private void finishOnDismiss(DialogInterface dialog) {
                            MainActivity.this.finish();
                        }

                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("Details")
                                    .setMessage(exception.getMessage())
                                    .setPositiveButton("OK", null)
                                    .setCancelable(false)
                                    .setOnDismissListener(this::finishOnDismiss)
                                    .show();
                        }
                    });
                }
            });
        }
    }

    private void createNotificationChannels() {
        // Channels exist only from Android 8.0 (API 26); on older versions nothing is created.
        // Creating a channel whose id already exists does not reset its importance, so this runs
        // on every start without undoing user changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifications name these ids to be posted into the matching channel.
            NotificationChannel WMS = new NotificationChannel(
                    "WMS_1",
                    "ZoneWatch",
                    NotificationManager.IMPORTANCE_HIGH);
            WMS.setDescription("ZoneWatch Notification");
            WMS.enableLights(true);
            WMS.setLightColor(Color.GREEN);
            mNotifyManager.createNotificationChannel(WMS);

            NotificationChannel shift = new NotificationChannel(
                    "WMS_SHIFT",
                    "SHIFT",
                    NotificationManager.IMPORTANCE_HIGH);
            shift.setDescription("Shift Notification");
            shift.enableLights(true);
            shift.setLightColor(Color.GREEN);
            mNotifyManager.createNotificationChannel(shift);

            NotificationChannel highlights = new NotificationChannel(
                    "WMS_HIGHLIGHTS",
                    "HIGHLIGHTS",
                    NotificationManager.IMPORTANCE_HIGH);
            highlights.setDescription("Highlights Notification");
            highlights.enableLights(true);
            highlights.setLightColor(Color.GREEN);
            mNotifyManager.createNotificationChannel(highlights);
        }
    }

    /**
     * Swaps the progress and title views for one button; callable from any thread because the view
     * changes are posted with runOnUiThread.
     */
    private void showActionMessage(final CharSequence text, final View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.titleText.setVisibility(View.GONE);
                viewHolder.actionButton.setText(text);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setOnClickListener(listener);
            }
        });
    }

    /**
     * Schedules a checkout only when logged in, real-time and checked in, none is already scheduled
     * and GPS is off.
     */
    private void autoCheckoutIfGpsOff() {
        if (!AppService.getInstance().getChecks().hasEmployee())
            return;
        if (!AppServiceFactory.getInstance().getAppService().getChecks().isReadyToCheck())
            return;
        if (CheckoutReceiver.isCheckoutScheduled(this))
            return;

        if (!LocationState.getInstance(this).isGpsEnabled()) {
            CheckoutReceiver.scheduleCheckout(this, CheckoutReceiver.EAutoCheckoutCause.GPS_DISABLED);
        }
    }
}
