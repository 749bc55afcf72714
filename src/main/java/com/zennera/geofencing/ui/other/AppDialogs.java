/*
 * Builds the app's dialogs and finds device problems that need the user's attention. collectIssues
 * checks system settings, permissions and device features and maps each problem's (title, summary)
 * pair to an action that opens a settings screen or requests a permission. showIssueDialogIfNeeded
 * turns a non-empty map into a list dialog whose rows run those actions. Issue group 1 covers
 * location, group 2 covers camera or NFC, and any other value merges both through recursive calls.
 * A separate helper chains two date pickers and returns a formatted start and end string pair.
 */
package com.zennera.geofencing.ui.other;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.Dialogs;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.Intents;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.LocationState;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.PermissionTools;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * All members are static and the class declares no fields, so each check reads device state again
 * on every call.
 */
public class AppDialogs {

    // region ISSUES
    public static boolean showIssueDialogIfNeeded(Dialogs dialogs, Activity activity, int requestCode, int issueGroup, boolean secure) {
        // The map is rebuilt on each call, so issues fixed since the last call no longer appear.
        HashMap<Pair<String, String>, Action<DialogInterface>> issues = collectIssues(activity, requestCode, issueGroup, secure);

        // The method returns true only when a dialog was handed to dialogs.show, so the caller can
        // tell whether the user was prompted. An empty map shows nothing.
        if (issues.size() > 0) {
            dialogs.show(createActionListDialog(activity, issues));
            return true;
        } else {
            return false;
        }
    }

    // endregion



    // region DIALOG
    public static Dialog createYesCancelDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        // Build dialog:
        //------------------------------------------------------------------------
        return new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton("YES", listener)
                .setNegativeButton("Cancel", null)
                .create();
    }

    /**
     * The adapter is built with resource 0 because getView inflates its own row layout. The dialog
     * is not cancelable, so back presses and outside taps do not close it; picking a row does, as
     * for any AlertDialog list.
     */
    public static Dialog createActionListDialog(final Activity activity, HashMap<Pair<String, String>, Action<DialogInterface>> issues) {
        // Dialog adapter:
        //------------------------------------------------------------------------
        ArrayAdapter<Pair<String, String>> dialogAdapter =
            new ArrayAdapter<Pair<String, String>>(activity, 0) {
                @Override
                public View getView(int position, View view, ViewGroup parent) {
                    // A null view means there is no recycled row, so one is inflated from
                    // dialog_issue_row. Otherwise the passed row is reused and only its two texts
                    // are replaced.
                    if (view == null) {
                        view = View.inflate(getContext(), R.layout.dialog_issue_row, null);
                    }

                    TextView title = view.findViewById(R.id.text1);
                    TextView message = view.findViewById(R.id.text2);

                    // The pair's first value fills the title line and its second fills the summary
                    // line.
                    title.setText(getItem(position).first);
                    message.setText(getItem(position).second);

                    return view;
                }
            };

        // Initialize dialog actions:
        //------------------------------------------------------------------------
        final List<Action<DialogInterface>> actions = new ArrayList<>(issues.size());

        // Update the dialog creator:
        //------------------------------------------------------------------------
        for (Pair<String, String> key : issues.keySet()) {
            // Rows and actions are filled in the same keySet pass, so adapter row i and
            // actions.get(i) describe the same issue. HashMap keeps no fixed order, so the row
            // order can differ between calls.
            dialogAdapter.add(key);
            actions.add(issues.get(key));
        }

        // Dialog listener:
        //------------------------------------------------------------------------
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // i is the clicked row position, which matches the index used when actions was
                // filled.
                ListenerExecutor.invokeSingle(actions.get(i), dialogInterface);
            }
        };

        // Build dialog:
        //------------------------------------------------------------------------
        return new AlertDialog.Builder(activity)
            .setAdapter(dialogAdapter, listener)
            .setCancelable(false)
            .create();
    }

    /**
     * Delegates with a null dismiss listener, so closing the dialog triggers nothing.
     */
    public static Dialog createMessageDialog(Activity activity, String message) {
        // Build dialog:
        //------------------------------------------------------------------------
        return createDismissableDialog(activity, message, null);
    }

    /**
     * The dismiss button has no click listener of its own, so pressing it just closes the dialog.
     * The given listener then runs on any dismissal, whether by button or otherwise.
     */
    public static Dialog createDismissableDialog(final Activity activity, String message, DialogInterface.OnDismissListener listener) {
        // Build dialog:
        //------------------------------------------------------------------------
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.dismiss), null)
                .setOnDismissListener(listener)
                .create();
    }

    /**
     * The message is appended to the settings_dialog_prefix string. The only button starts the
     * intent from Intents.appSettingsIntent, and there is no cancel button.
     */
    public static Dialog createSettingsDialog(final Activity activity, String message) {
        // Build dialog:
        //------------------------------------------------------------------------
        return new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.settings_dialog_prefix) + message)
            .setPositiveButton(activity.getString(R.string.open_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    activity.startActivity(Intents.appSettingsIntent(activity));
                }
            }).create();
    }
    // endregion



    // region PUBLIC STATICS
    public static HashMap<Pair<String, String>, Action<DialogInterface>> collectIssues(final Activity activity, final int requestCode, final int issueGroup, boolean secure) {
        // Initialisation comes first because the location branch later calls
        // AppServiceFactory.getInstance().getAppService(). Each recursive call repeats it.
        AppServiceFactory.init(activity);

        // Keys are (title, summary) pairs, and androidx Pair compares by contents. A later put
        // with an equal pair replaces the earlier action, which is how the recursive putAll calls
        // merge without duplicate rows.
        HashMap<Pair<String, String>, Action<DialogInterface>> issues = new HashMap<>();

        // System Issues:
        //------------------------------------------------------------------------
        if (!AndroidTools.isAutoTimeEnabled(activity)) {
            // Collect issue:
            //------------------------------------------------------------------------
            issues.put(new Pair<>(activity.getString(R.string.auto_time_title),
                    activity.getString(R.string.auto_time_summary)),
                    new Action<DialogInterface>() {
                        @Override
                        public void accept(DialogInterface dialogInterface) {
                            activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                        }
                    });
        }
        // Opens the same date settings screen as the automatic-time issue, so both rows lead to
        // one place.
        if (!AndroidTools.isAutoTimeZoneEnabled(activity)) {
            // Collect issue:
            //------------------------------------------------------------------------
            issues.put(new Pair<>(activity.getString(R.string.auto_time_zone_title),
                    activity.getString(R.string.auto_time_zone)),
                    new Action<DialogInterface>() {
                        @Override
                        public void accept(DialogInterface dialogInterface) {
                            activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                        }
                    });
        }
        // Unlike the checks around it, this issue is added when the setting is on, not when it is
        // off.
        if (AndroidTools.isDeveloperModeEnabled(activity)) {
            // Collect issue:
            //------------------------------------------------------------------------
            issues.put(new Pair<>(activity.getString(R.string.developer_mode_title),
                            activity.getString(R.string.developer_mode_summary)),
                    new Action<DialogInterface>() {
                        @Override
                        public void accept(DialogInterface dialogInterface) {
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        }
                    });
        }
        // The row action goes through openExactAlarmSettings with the activity captured here.
        if (!Statics.canScheduleExact(activity)) {
            // Collect issue:
            //------------------------------------------------------------------------
            issues.put(new Pair<>(
                            activity.getString(R.string.exact_alarm_title),
                            activity.getString(R.string.exact_alarm_summary)),
                    dialog -> openExactAlarmSettings(activity, dialog));
        }

        // Process issue group:
        //------------------------------------------------------------------------
        switch (issueGroup) {
            // Location permission is checked first. For a real-time employee, location services
            // are checked next, and wifi and mobile network are checked only if services are on.
            case 1: {
                // Location Issues:
                //------------------------------------------------------------------------
                if (!PermissionTools.hasBackgroundLocation(activity)) {
                    String title, summary;

                    // Without fine location the row asks for foreground access. Background access
                    // is requested only by the else path of the row action, which runs once fine
                    // location is held.
                    if (!PermissionTools.hasFineLocation(activity)) {
                        // Collect "Foreground" location issue (if applicable):
                        //------------------------------------------------------------------------
                        title = activity.getString(R.string.foreground_location_title);
                        summary = activity.getString(R.string.foreground_location_summary);
                    } else {
                        // Collect "Background" location issue:
                        //------------------------------------------------------------------------
                        title = activity.getString(R.string.background_location_title);
                        summary = activity.getString(R.string.background_location_summary);

                        // Android 11+:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // On API 30 and later, the platform's label for the background option
                            // is read from the package manager and quoted, so the summary names
                            // the choice the user will see in the permission screen.
                            String optionAllTheTimeText = activity.getPackageManager().getBackgroundPermissionOptionLabel().toString();
                            summary += "\n\n" + "To enable this feature you should choose";
                            summary += " \"" + optionAllTheTimeText + "\" " + "for the location permission.";
                        }
                    }

                    // The action checks fine location again at click time rather than trusting the
                    // state from when the map was built, since the user may have changed it while
                    // the dialog was open.
                    issues.put(new Pair<>(title, summary), new Action<DialogInterface>() {
                        @Override
                        public void accept(DialogInterface dialogInterface) {
                            // With fine location missing, the user is sent to app settings if the
                            // permission is permanently denied, or else fine and coarse are
                            // requested. With fine location held, only ACCESS_BACKGROUND_LOCATION
                            // is requested.
                            if (!PermissionTools.hasFineLocation(activity)) {
                                // Foreground location "Grant" click:
                                //------------------------------------------------------------------------
                                if (PermissionTools.isLocationPermissionPermanentlyDenied(activity)) {
                                    // Direct to settings page:
                                    //------------------------------------------------------------------------
                                    activity.startActivity(Intents.appSettingsIntent(activity));
                                } else {
                                    final String permission = Manifest.permission.ACCESS_FINE_LOCATION;
                                    // The caller's requestCode is passed through, so the result
                                    // reaches the activity's onRequestPermissionsResult under that
                                    // code.
                                    activity.requestPermissions(new String[]{permission, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
                                }
                            } else {
                                // Background location "Grant" click:
                                //------------------------------------------------------------------------
                                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, requestCode);
                            }
                        }
                    });
                }

                // Location services, wifi and mobile network are checked only for a real-time
                // (tracked) employee.
                if (AppServiceFactory.getInstance().getAppService().getChecks().isRealTime()) {
                    // Check location services when location tracking is enabled:
                    //------------------------------------------------------------------------
                    if (!(LocationState.getInstance(activity)).isLocationEnabled()) {
                        // Initialize messages:
                        //------------------------------------------------------------------------
                        String title = activity.getString(R.string.location_services_title);
                        String message = activity.getString(R.string.location_services_message);

                        // No configured location mode is kept, so the tip is not appended:
                        //------------------------------------------------------------------------
                        int locationMode = 0;

                        // Append the location mode tip:
                        //------------------------------------------------------------------------
                        if (locationMode == 1) {
                            message += "\n\n" + activity.getString(R.string.location_services_tip);
                        }

                        // Collect "Location Services" turned off issue:
                        //------------------------------------------------------------------------
                        issues.put(new Pair<>(title, message), new Action<DialogInterface>() {
                            @Override
                            public void accept(DialogInterface dialogInterface) {
                                // If location was switched on after the dialog appeared, tapping
                                // the row does nothing beyond closing the dialog.
                                if (!(LocationState.getInstance(activity)).isLocationEnabled()) {
                                    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            }
                        });

                        // Ends case 1 with only the location services issue added.
                        break;
                    } else {

                        // Wifi and mobile network are checked independently, so both rows can
                        // appear together.
                        if (!(LocationState.getInstance(activity)).isWifiEnabled()) {
                            // "Wifi" turned off:
                            //------------------------------------------------------------------------
                            issues.put(new Pair<>(activity.getString(R.string.wifi_title),
                                            activity.getString(R.string.wifi_summary)),
                                    new Action<DialogInterface>() {
                                        @Override
                                        public void accept(DialogInterface dialogInterface) {

                                            // Re-checked at click time. The row opens the location
                                            // source settings screen, the same one the location
                                            // services issue uses.
                                            if (!(LocationState.getInstance(activity)).isWifiEnabled()) {
                                                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                            }
                                        }
                                    });
                        }

                        if (!(LocationState.getInstance(activity)).isNetworkEnabled()) {
                            // "Mobile Network" turned off:
                            //------------------------------------------------------------------------
                            issues.put(new Pair<>(activity.getString(R.string.mobile_network_title),
                                            activity.getString(R.string.mobile_network_summary)),
                                    new Action<DialogInterface>() {
                                        @Override
                                        public void accept(DialogInterface dialogInterface) {

                                            // Re-checked at click time, and it also opens the
                                            // location source settings screen.
                                            if (!(LocationState.getInstance(activity)).isNetworkEnabled()) {
                                                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                            }
                                        }
                                    });
                        }
                    }
                }
                break;
            }
            // The camera path runs when the device lacks NFC or secure is true, and it then also
            // merges group 1. Otherwise only an NFC-disabled issue can be added. For example, with
            // NFC supported, secure false and NFC off, the result is the NFC row plus the system
            // rows collected above.
            case 2:
                // "Camera" permission issue:
                //------------------------------------------------------------------------
                if (!AndroidTools.isNfcSupported(activity) || secure) {
                    // Monitor "Camera" permission:
                    //------------------------------------------------------------------------
                    if (!PermissionTools.hasCameraPermission(activity)) {
                        // Collect "Camera" permission issue:
                        //------------------------------------------------------------------------
                        issues.put(new Pair<>(activity.getString(R.string.camera_permission_title),
                                        activity.getString(R.string.camera_permission_summary)),
                                new Action<DialogInterface>() {
                                    @Override
                                    public void accept(DialogInterface dialogInterface) {

                                        // A permanently denied camera permission cannot be asked
                                        // for again through the dialog, so the user is sent to app
                                        // settings instead.
                                        if (PermissionTools.isCameraPermissionPermanentlyDenied(activity)) {
                                            // Direct to app settings:
                                            //------------------------------------------------------------------------
                                            activity.startActivity(Intents.appSettingsIntent(activity));
                                        } else {
                                            // Ask permission:
                                            //------------------------------------------------------------------------
                                            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
                                        }
                                    }
                                });
                    }

                    // Include the location issues:
                    //------------------------------------------------------------------------
                    issues.putAll(AppDialogs.collectIssues(activity, requestCode, 1, secure));
                } else if (!AndroidTools.isNfcEnabled(activity)) {
                    // Cache messages:
                    //------------------------------------------------------------------------
                    String title = activity.getString(R.string.nfc_title);
                    // Reached only on a device with NFC support, secure false, and NFC switched
                    // off.
                    String message = activity.getString(R.string.nfc_message);

                    // Collect "NFC" turned off issue:
                    //------------------------------------------------------------------------
                    issues.put(new Pair<>(title, message), new Action<DialogInterface>() {
                        @Override
                        public void accept(DialogInterface dialogInterface) {
                            activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                        }
                    });
                }
                break;

            // Any group other than 1 or 2, such as 0, merges both groups. The system checks run in
            // this call and in each nested call, and equal keys collapse them to one row each.
            // When the camera path applies, group 1 is collected twice, once directly and once
            // inside group 2.
            default:
            {
                // Include all the issue groups:
                //------------------------------------------------------------------------
                issues.putAll(AppDialogs.collectIssues(activity, requestCode, 1, secure));
                issues.putAll(AppDialogs.collectIssues(activity, requestCode, 2, secure));
            }
        }
        // The result may be empty, which showIssueDialogIfNeeded treats as nothing to show.
        return issues;
    }

    private static void openExactAlarmSettings(Activity activity, DialogInterface dialog) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        // The package URI limits the exact-alarm settings screen to this app.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
    // endregion



    // region DATE HELPER
    public static void showDateRangePicker(FragmentManager manager, Action<Pair<String, String>> action) {
        // Initialize a start date calendar:
        //------------------------------------------------------------------------
        final Calendar calendar = Calendar.getInstance();

        // Show the first "From" dialog:
        //------------------------------------------------------------------------
        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            // The To picker is created only after a From date is set. Both pickers open on the
            // date taken from the single Calendar read when the method was called.
            @Override
            public void onDateSet(DatePickerDialog view, int fromYear, int fromMonth, int fromDay) {
                // Show the second "To" dialog:
                //------------------------------------------------------------------------
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int toYear, int toMonth, int toDay) {
                        // Return the date range (From -> To):
                        ListenerExecutor.invokeSingle(action, new Pair<>(
                                String.format(Locale.ENGLISH, "%d-%d-%d 00:00:00", fromYear, fromMonth + 1, fromDay),
                                    String.format(Locale.ENGLISH, "%d-%d-%d 23:59:59", toYear, toMonth + 1, toDay)
                        ));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show(manager, "to");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show(manager, "from");
    }
    // endregion
}
