package com.zennera.geofencing.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zennera.geofencing.R;

/**
 * Shows the app name and its version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String version;
        try {
            // Flags 0 asks for no extra package data, since only versionName is read.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The "?" keeps the version text formatted when the lookup fails.
            version = "?";
        }

        TextView versionText = findViewById(R.id.versionText);
        // version_text is a format string that takes the version as its argument.
        versionText.setText(getString(R.string.version_text, version));
    }
}
