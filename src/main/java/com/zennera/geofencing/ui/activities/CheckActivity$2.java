package com.zennera.geofencing.ui.activities;

import android.view.View;
import android.widget.Toast;

import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;

/**
 * Shows a fixed toast for this action; `activity` must be set before accept() is called.
 */
class CheckActivity$2 implements Action<View> {
    CheckActivity activity;

    @Override
    public void accept(View source)
    {
        Toast.makeText(this.activity.getApplicationContext(), "Url not set yet", Toast.LENGTH_SHORT).show();
    }
}
