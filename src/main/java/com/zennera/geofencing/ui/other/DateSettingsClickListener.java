/*
 * Opens the system date settings screen when any button of the dialog is pressed; activity must be
 * assigned before the click.
 */
package com.zennera.geofencing.ui.other;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class DateSettingsClickListener implements DialogInterface.OnClickListener {
    Activity activity;
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }
}
