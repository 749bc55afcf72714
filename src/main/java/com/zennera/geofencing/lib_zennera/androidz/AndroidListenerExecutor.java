/*
 * Queues callbacks onto the main thread's looper, so listener code runs on the UI thread whichever
 * thread reports the value. postToMain does the queuing, and postAction and postAction2 wrap a
 * one- or two-argument listener call in a Runnable that they hand to postToMain.
 */
package com.zennera.geofencing.lib_zennera.androidz;

import android.os.Handler;
import android.os.Looper;

import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action2;

public class AndroidListenerExecutor {
    /**
     * Each call makes a new Handler on the main looper. The runnable is always queued, so even a
     * call made on the main thread runs it later, not inline.
     */
    public static void postToMain(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
    public  static  void postAction(final Action action, final Object v){
        // A null listener posts nothing, so callers may pass an optional listener without checking
        // it.
        if (action!=null){

            postToMain(new Runnable() {
                @Override
                public void run() {
                    action.accept(v);
                }
            });
        }
    }
    public  static  void postAction2(final Action2 listener, final Object v, final Object v2){
        if (listener!=null){

            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.accept(v,v2);
                }
            });
        }
    }
}
