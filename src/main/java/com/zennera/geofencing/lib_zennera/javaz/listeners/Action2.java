package com.zennera.geofencing.lib_zennera.javaz.listeners;

public interface Action2<T, E> {
    /**
     * Callback with two untyped arguments.
     */
    void accept(Object first, Object second);
}
