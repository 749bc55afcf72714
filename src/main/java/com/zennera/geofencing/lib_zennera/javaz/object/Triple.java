package com.zennera.geofencing.lib_zennera.javaz.object;

/**
 * Mutable holder whose fields are plain Objects. The type parameters are not enforced.
 */
public class Triple<T,R,E> {
    public Object first;
    public Object second;
    public Object third;
}
