/*
 * Keeps one shared Gson in a singleton. initialize must run before getInstance, which throws
 * otherwise, and repeated initialize calls keep the first instance.
 */
package com.zennera.geofencing.lib_zennera.javaz;

import com.google.gson.Gson;

public class Inits {
    public Gson gson;
    private static Inits instance;

    public Inits() {
        gson = new Gson();
    }

    public synchronized static Inits getInstance() {
        if (instance == null) throw new RuntimeException("inits not yet initialized");
        return instance;
    }

    public synchronized static void initialize() {
        if (instance == null) instance = new Inits();
    }
}
