/*
 * Replaces the process-wide uncaught-exception handler in onCreate. The new handler first passes
 * the throwable to the subclass's reportCrash, then to the handler that was installed before, so
 * the usual crash handling still follows.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.applications;

import android.app.Application;

public abstract class ForceCloseHandledApplication extends Application {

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

        // Captured before the replacement, so the chain points to the previous handler and not
        // back to uncaughtHandler.
        defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void reportCrash(Throwable throwable);
}
