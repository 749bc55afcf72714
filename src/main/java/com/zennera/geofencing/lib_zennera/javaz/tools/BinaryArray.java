/*
 * Tracks a fixed number of flags and calls the listener once, with a null argument, the first time
 * a set makes every flag true.
 */
package com.zennera.geofencing.lib_zennera.javaz.tools;

import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;

public class BinaryArray {

    private boolean[] flags;
    private boolean notified;
    private Action listener = null;

    public boolean allSet() {
        for (boolean b : flags) if (!b) return false;
        return true;
    }

    public void setAll() {
        for (int i = 0; i < flags.length; i++) set(i, true);
    }

    public void set(int pos, boolean value) {
        flags[pos] = value;
        // notified is never cleared, so clearing and refilling flags does not notify again, and a
        // listener set after completion is never called.
        if (allSet() && !notified) {
            notified = true;
            ListenerExecutor.invokeSingle(listener, null);
        }
    }

    public void setListener(Action listener) {
        this.listener = listener;
    }

    public BinaryArray(int size) {
        flags = new boolean[size];
        notified = false;
    }

}
