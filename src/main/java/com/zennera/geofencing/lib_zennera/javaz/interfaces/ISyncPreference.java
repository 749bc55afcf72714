package com.zennera.geofencing.lib_zennera.javaz.interfaces;

/**
 * Abstract class with an interface-style name. Subclasses get and set one value.
 */
public abstract class ISyncPreference<T> {

    public abstract T getValue();

    public abstract void setValue(T value);

}
