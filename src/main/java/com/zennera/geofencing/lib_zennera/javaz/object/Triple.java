package com.zennera.geofencing.lib_zennera.javaz.object;

/**
 * Mutable holder of three typed fields.
 */
public class Triple<T,R,E> {
    public T first;
    public R second;
    public E third;
}
