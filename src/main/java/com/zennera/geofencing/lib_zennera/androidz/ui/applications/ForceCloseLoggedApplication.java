/*
 * Reports a crash by writing it to LoggerService as an exception under the "Application" tag.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.applications;

import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;

public class ForceCloseLoggedApplication extends ForceCloseHandledApplication {

    @Override
    void reportCrash ( Throwable throwable) {
        LoggerService.init(this);
        // Non-Exception throwables, such as Errors, are wrapped because logException takes an
        // Exception.
        Exception exception = throwable instanceof Exception ? (Exception) throwable : new Exception(throwable);
        LoggerService.getInstance().logException("Application", "Global force close", exception);
    }
}
