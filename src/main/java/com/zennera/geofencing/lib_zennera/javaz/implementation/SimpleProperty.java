/*
 * Adds one change listener to a property. Every setValue passes the old and new value to it, even
 * when both are equal, and setChangeListener replaces any earlier listener.
 */
package com.zennera.geofencing.lib_zennera.javaz.implementation;

import com.zennera.geofencing.lib_zennera.javaz.abstracted.GenericProperty;

public class SimpleProperty<T> extends GenericProperty<T> {
    private PropertyChangeListener changeListener;

    public interface PropertyChangeListener<T> {
        void onChanged(T oldValue, T newValue);
    }

    public interface PredicatePropertyChangeListener<T> {
    }

    @Override
    public void assign(Object oldValue, Object newValue) {
        // With no listener set, value changes go unreported.
        if (changeListener != null)
            changeListener.onChanged(oldValue, newValue);
    }

    public void setChangeListener(PropertyChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public SimpleProperty(T value) {
        super(value);
    }
}
