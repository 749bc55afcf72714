package com.zennera.geofencing.lib_zennera.javaz.listeners;

public interface Action<T> {
    /**
     * Callback with one typed argument.
     */
    void accept(T value);
}
