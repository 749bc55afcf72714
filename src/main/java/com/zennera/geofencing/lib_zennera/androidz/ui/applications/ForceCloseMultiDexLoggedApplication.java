/*
 * Handles a crash by logging it through LoggerService and recording a forced-close flag in
 * Preferences before the default handler runs.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.applications;

import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;

public class ForceCloseMultiDexLoggedApplication extends ForceCloseMultiDexHandledApplication {

    @Override
    public void reportCrash ( Throwable throwable) {
        LoggerService.init(this);
        // Errors and other non-Exception throwables are wrapped, because logException needs an
        // Exception.
        Exception exception = throwable instanceof Exception ? (Exception) throwable : new Exception(throwable);
        LoggerService.getInstance().logException("Application", "Global force close", exception);
        // The next start opens the log screen.
        Preferences.init(this);
        // init is called first because getInstance is used right after it on this path.
        Preferences.getInstance().setApplicationForcedClosed(true);
    }
}
