package com.zennera.geofencing.lib_zennera.javaz.listeners;

public interface Function<RETURN, PARAM> {
    /**
     * Maps one argument to a result.
     */
    RETURN apply(PARAM param);
}
