package com.zennera.geofencing.lib_zennera.androidz.common_tools;

import android.app.Activity;

import com.zennera.geofencing.ui.activities.CaptureActivityAnyOrientation;

public class CameraTools {
    public static void startCapture(Activity activity,String promptText){
        e2.a_2 integrator=new e2.a_2(activity);
        integrator.l(CaptureActivityAnyOrientation.class);
        integrator.m(true);
        integrator.n(promptText);

        integrator.f();
    }
}
