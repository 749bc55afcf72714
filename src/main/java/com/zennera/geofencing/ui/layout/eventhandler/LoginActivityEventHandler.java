/*
 * Handles the login screen. The scan button asks for camera permission and starts a QR capture,
 * and the submit button checks network and input, sets the base URL from the selected connection
 * and signs in with the entered text. A launch intent is read only after the login animation ends;
 * its data fills the input field and the connection spinner, then a simulated submit click runs
 * the same login path.
 */
package com.zennera.geofencing.ui.layout.eventhandler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.statics.Configs;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.CameraTools;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.PermissionTools;
import com.zennera.geofencing.ui.activities.HelpActivity;
import com.zennera.geofencing.ui.activities.LoginActivity;
import com.zennera.geofencing.ui.layout.viewholders.LoginActivityViewHolder;
import com.zennera.geofencing.ui.other.LoginAnimator;

@SuppressWarnings("FieldCanBeLocal")
public class LoginActivityEventHandler implements View.OnClickListener {
    private final LoginActivityViewHolder viewHolder;
    private AppCompatActivity activity;

    private LoginAnimator animator;

    /**
     * An empty input shows a short error toast and blocks the login.
     */
    private boolean isInputValid() {
        if (viewHolder.inputField.getText().toString().isEmpty()) {
                Toast.makeText(activity, activity.getResources().getText(R.string.login_error_text), Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    /**
     * Without camera permission it requests it with request code 1 and returns false, so no
     * capture starts on this click.
     */
    private boolean checkCameraPermission(Activity activity){
        if (PermissionTools.hasCameraPermission(viewHolder.rootView.getContext())) {
            return true;
        }
        else {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);

            return false;
        }
    }

    public void handleIntent(Intent intent){
        // Intents that are null or carry no data are ignored.
        if (intent != null && intent.getData() != null) {
            String eId;

            // The id comes from the key query parameter when the URI has a last path segment and
            // that parameter, else from the URI host.
            if (intent.getData().getLastPathSegment() != null && intent.getData().getQueryParameter("key") != null) {
                eId = intent.getData().getQueryParameter("key");
            }
            else{
                eId = intent.getData().getHost();
            }

            viewHolder.inputField.setText(eId);

            String scheme = intent.getData().getScheme();

            if (scheme != null) {
                SpinnerAdapter adapter = viewHolder.spinner.getAdapter();

                if (adapter instanceof LoginActivity.MyConnectionSpinnerAdapter) {
                    LoginActivity.MyConnectionSpinnerAdapter spinnerAdapter = ((LoginActivity.MyConnectionSpinnerAdapter) (adapter));

                    // The geosa scheme selects one server URL and every other scheme the other.
                    int position = spinnerAdapter.findPositionByUrl(scheme.equals("geosa")
                            ? "https://sa.tracking-service.example"
                            : "https://tracking-service.example");

                    // -1 means the URL is not in the spinner, so the current selection is kept.
                    if (position != -1) {
                        viewHolder.spinner.setSelection(position);
                    }
                }
            }

            // The simulated click reaches onLoginClicked through onClick, with its network and
            // input checks.
            viewHolder.submitButton.performClick();
        }
    }

    /**
     * Always returns true, even for other items; the help item closes this activity before opening
     * the help screen.
     */
    public boolean onHelpMenuSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.login_help) {
            activity.finish();
            Intent intent = new Intent(activity, HelpActivity.class);
            activity.startActivity(intent);
        }

        return true;
    }

    public void onScanClicked() {
        animator.stop();
        if (checkCameraPermission(this.activity))
            CameraTools.startCapture(this.activity, activity.getString(R.string.login_scan_instruction_text));
    }

    public void onLoginClicked() {
        animator.stop();

        // Network is checked before input, so with no network only the network toast shows.
        if (!AndroidTools.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.msg_no_network, Toast.LENGTH_SHORT).show();
        }
        else if (isInputValid()) {
            // noinspection ConstantConditions
            LoginActivity.ConnectionItem selectedConnection = (LoginActivity.ConnectionItem) viewHolder.spinner.getSelectedItem();

            // The base URL is set from the selected connection before signIn is called.
            Configs.setBaseUrl(selectedConnection.url);

            AppServiceFactory.getInstance().getAppService().signIn(viewHolder.inputField.getText().toString());
        }
    }

    /**
     * Defers reading the launch intent until the login animation runs the runnable.
     */
    public void handleLaunchIntent() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handleIntent(activity.getIntent());
            }
        };

        animator.startLoginAnimation(runnable);
    }

    /**
     * Both buttons send clicks to onClick, which dispatches by view id.
     */
    public LoginActivityEventHandler(AppCompatActivity activity, final LoginActivityViewHolder loginActivityViewHolder){
        this.viewHolder = loginActivityViewHolder;
        this.activity = activity;

        viewHolder.toggleButton.setOnClickListener(this);
        viewHolder.submitButton.setOnClickListener(this);

        animator = new LoginAnimator(viewHolder, activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggleButton:
                onScanClicked();
                break;
            case R.id.submitButton:
                onLoginClicked();
                break;
        }
    }
}
