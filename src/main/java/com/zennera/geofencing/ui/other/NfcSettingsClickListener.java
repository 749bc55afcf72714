/*
 * Opens the system NFC settings screen for any dialog button pressed; activity must be assigned
 * before the click.
 */
package com.zennera.geofencing.ui.other;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class NfcSettingsClickListener implements DialogInterface.OnClickListener {
    Activity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    }
}
