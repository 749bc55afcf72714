package com.zennera.geofencing.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.ui.layout.eventhandler.LoginActivityEventHandler;
import com.zennera.geofencing.ui.layout.viewholders.LoginActivityViewHolder;

/**
 * Sign-in screen: an employee code typed, scanned from a QR code or passed by a deep link, sent to
 * the server chosen in the spinner. The clicks, the deep link and the intro animation live in
 * LoginActivityEventHandler; this class wires them and takes the results back.
 */
public class LoginActivity extends AppCompatActivity {

    private LoginActivityViewHolder viewHolder;
    private LoginActivityEventHandler eventHandler;

    /**
     * A server to sign in to; the spinner shows its label.
     */
    public static class ConnectionItem {
        public final String label;
        public final String url;

        public ConnectionItem(String label, String url) {
            this.label = label;
            this.url = url;
        }

        @Override
        public String toString() {
            // The spinner's ArrayAdapter draws each item through toString, so the label is what it
            // shows.
            return label;
        }
    }

    /**
     * The servers offered in the login spinner; the event handler looks one up by its url.
     */
    public static class MyConnectionSpinnerAdapter extends ArrayAdapter<ConnectionItem> {

        public MyConnectionSpinnerAdapter(Context context) {
            // The array order gives the spinner positions that findPositionByUrl returns.
            super(context, android.R.layout.simple_spinner_item, new ConnectionItem[]{
                    new ConnectionItem("Global", "https://tracking-service.example"),
                    new ConnectionItem("Saudi", "https://sa.tracking-service.example"),
            });
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        /**
         * Returns -1 when no item has this url.
         */
        public int findPositionByUrl(String url) {
            for (int i = 0; i < getCount(); i++) {
                // The urls here are literals, so a null argument matches nothing and gives -1.
                if (getItem(i).url.equals(url))
                    return i;
            }
            return -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSupportActionBar(findViewById(R.id.toolbar));

        // signIn goes through the factory, which MainActivity has usually set up already.
        AppServiceFactory.init(this);

        viewHolder = new LoginActivityViewHolder(findViewById(R.id.main_root));
        viewHolder.spinner.setAdapter(new MyConnectionSpinnerAdapter(this));

        // Created after the view holder, which it receives.
        eventHandler = new LoginActivityEventHandler(this, viewHolder);
        // The link opens the company sign-up over the login screen, which its Close goes back to.
        viewHolder.linkText.setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));

        // signIn reports only through the employee slot of the app service listeners.
        AppService.getInstance().listeners.onEmployee = new OnSignInResult();

        // A deep link is submitted once the intro animation has ended.
        eventHandler.handleLaunchIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        // Super's return value decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return eventHandler.onHelpMenuSelected(item);
    }

    /**
     * The scanner's result: the scanned code is signed in as if typed. A cancelled scan changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        // Null means the result belongs to another request, so it goes to super.
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (result.getContents() != null) {
            // The field is filled first, so the scanned code takes the same login path as a typed
            // one.
            viewHolder.inputField.setText(result.getContents());
            eventHandler.onLoginClicked();
        }
    }

    /**
     * The scan asks for the camera with request code 1 and must be started again once it is
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The arrays are empty when the permission request is interrupted, hence the length check.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            eventHandler.onScanClicked();
    }

    /**
     * A signed-in employee goes back to MainActivity, which routes on to the check screen; a
     * refused code shows the server's message.
     */
    private class OnSignInResult implements Action<WebResult<Employee>> {
        @Override
        public void accept(final WebResult<Employee> result) {
            // The result may arrive off the UI thread, so the views are touched only inside
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result can arrive after the user has left, and a finishing screen is not
                    // updated.
                    if (isFinishing())
                        return;

                    // Success needs both the flag and an employee. A successful result without one
                    // shows the message instead.
                    if (result.successful && result.result != null) {
                        // Finishing first keeps Back in MainActivity from returning to the login
                        // screen.
                        finish();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    } else {
                        viewHolder.messageText.setText(result.getSqlResult().message);
                    }
                }
            });
        }
    }
}
