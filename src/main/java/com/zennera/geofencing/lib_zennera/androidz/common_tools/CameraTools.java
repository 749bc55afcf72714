/*
 * Starts a barcode scan through ZXing's IntentIntegrator, using CaptureActivityAnyOrientation with
 * the orientation locked and the given prompt. The scan result comes back to the activity's
 * onActivityResult.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.app.Activity;

import com.google.zxing.integration.android.IntentIntegrator;

import com.zennera.geofencing.ui.activities.CaptureActivityAnyOrientation;

public class CameraTools {
    public static void startCapture(Activity activity,String promptText){
        IntentIntegrator integrator=new IntentIntegrator(activity);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(true);
        integrator.setPrompt(promptText);

        integrator.initiateScan();
    }
}
