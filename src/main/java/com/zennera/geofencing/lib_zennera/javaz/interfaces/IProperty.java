package com.zennera.geofencing.lib_zennera.javaz.interfaces;

public interface IProperty<T> {

    /**
     * Writes value into target. Both are untyped, so implementers must cast.
     */
    void assign(Object value, Object target);

}
