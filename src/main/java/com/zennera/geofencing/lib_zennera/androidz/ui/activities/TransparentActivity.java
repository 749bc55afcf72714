/*
 * Shows a dialog telling the user that location is off and immediately finishes once it goes away.
 * Enable opens the system location settings, and Cancel only closes the dialog. Because the dialog
 * is not cancelable, these two buttons are the only ways to dismiss it.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zennera.geofencing.lib_zennera.R;

public class TransparentActivity extends AppCompatActivity {
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azd_activity_transparent);
        new AlertDialog.Builder(this).setTitle("Location Turned Off")
                .setMessage("To keep using GeoFencing App, please re-enable the location again")
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick ( DialogInterface dialog, int which ) {
                        // Clicking a dialog button also dismisses the dialog, so the activity
                        // finishes while the settings screen opens.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null) .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss ( DialogInterface dialog) {
                        // Runs for both buttons, so every path through the dialog ends this
                        // activity.
                        finish();
                    }
                }).setCancelable(false).show();
    }
}
