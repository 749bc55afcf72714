package com.zennera.geofencing.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zennera.geofencing.ui.fragment.tutorial.MainTutoFragment;

/**
 * Hosts the tutorial. Its callers finish themselves before opening it, so leaving it goes back to
 * MainActivity, as the tutorial's own exits do.
 */
public class HelpActivity extends AppCompatActivity {

    private MainTutoFragment tutoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation, the fragment manager restores the fragment itself. Adding it again would
        // stack a second copy, so it is looked up instead.
        if (savedInstanceState == null) {
            tutoFragment = new MainTutoFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, tutoFragment).commit();
        } else {
            tutoFragment = (MainTutoFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    /**
     * Back first closes an open tutorial panel.
     */
    @Override
    public void onBackPressed() {
        // True means the tutorial consumed the press.
        if (tutoFragment.handleBackPress())
            return;

        // Finishing first keeps this screen off the back stack.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }
}
