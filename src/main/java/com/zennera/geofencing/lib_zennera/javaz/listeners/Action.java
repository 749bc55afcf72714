package com.zennera.geofencing.lib_zennera.javaz.listeners;

public interface Action<T> {
    /**
     * Callback with one untyped argument.
     */
    void accept(Object value);
}
