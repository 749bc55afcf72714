/*
 * Handles taps on the register and login buttons. With no network it shows a toast and stops.
 * Otherwise it finishes the current activity and either opens the signup web page through
 * Intents.openUrl or starts LoginActivity.
 */
package com.zennera.geofencing.ui.other;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zennera.geofencing.R;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.Intents;
import com.zennera.geofencing.ui.activities.LoginActivity;

class AuthChoiceClickListener implements View.OnClickListener {
    /**
     * Must be assigned before any click, since onClick reads it on every path.
     */
    Activity activity;
    @Override
    public void onClick(View view) {
        if(!AndroidTools.isNetworkAvailable(activity)){
            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        // An id other than the two buttons matches no case, so nothing is finished or started.
        switch (view.getId()){
            case R.id.registerButton:
                // finish() does not end this method, so startActivity below still runs from the
                // finishing activity.
                activity.finish();
                intent = Intents.openUrl("https://portal.example/signup/register.php");
                activity.startActivity(intent);

                break;
            case R.id.loginButton:
                activity.finish();
                activity.startActivity(new Intent(activity, LoginActivity.class));
                break;
        }
    }
}
