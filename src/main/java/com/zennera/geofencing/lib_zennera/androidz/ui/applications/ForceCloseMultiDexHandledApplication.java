/*
 * Same crash chaining as ForceCloseHandledApplication, but built on MultiDexApplication and with a
 * public reportCrash. reportCrash runs first, then the handler that was the default before
 * onCreate.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.applications;

import androidx.multidex.MultiDexApplication;

public abstract class ForceCloseMultiDexHandledApplication extends MultiDexApplication {

    private Thread.UncaughtExceptionHandler defaultUncaughtHandler;
    private Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            reportCrash(throwable);
            defaultUncaughtHandler.uncaughtException(thread, throwable);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Read before setting, so the saved handler is the earlier default rather than
        // uncaughtHandler itself.
        defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }

    public abstract void reportCrash(Throwable throwable);
}
