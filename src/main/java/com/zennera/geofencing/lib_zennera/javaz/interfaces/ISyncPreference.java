package com.zennera.geofencing.lib_zennera.javaz.interfaces;

/**
 * Abstract class with an interface-style name. Subclasses get and set one untyped value.
 */
public abstract class ISyncPreference<T> {

    public abstract Object getValue();

    public abstract void setValue(Object value);

}
