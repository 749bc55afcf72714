/*
 * Holds one value. setValue calls assign with the old and new value before storing the new one,
 * while the constructor stores its value without calling assign.
 */
package com.zennera.geofencing.lib_zennera.javaz.abstracted;

import com.zennera.geofencing.lib_zennera.javaz.interfaces.IProperty;

public abstract class GenericProperty<T> implements IProperty<T> {
    protected T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        assign(this.value, value);
        this.value = value;
    }

    public GenericProperty(T value) {
        this.value = value;
    }
}
