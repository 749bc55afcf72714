package com.zennera.geofencing.ui.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * zxing's scanner screen, declared with an unlocked orientation in the manifest (CameraTools).
 */
public class CaptureActivityAnyOrientation extends CaptureActivity {
}
