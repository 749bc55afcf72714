package com.zennera.geofencing.lib_zennera.javaz.listeners;

public interface Function<RETURN, PARAM> {
    /**
     * Maps one untyped argument to an untyped result.
     */
    Object apply(Object param);
}
