package com.zennera.geofencing.lib_zennera.javaz.interfaces;

public interface IProperty<T> {

    /**
     * Receives a change of the property from oldValue to newValue. Both are untyped, so
     * implementers must cast.
     */
    void assign(Object oldValue, Object newValue);

}
