package com.zennera.geofencing.lib_zennera.javaz.listeners;

public interface Action2<T, E> {
    /**
     * Callback with two typed arguments.
     */
    void accept(T first, E second);
}
