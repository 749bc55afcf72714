/*
 * A SimpleProperty that starts at null and can only be created by subclasses or same-package code.
 */
package com.zennera.geofencing.lib_zennera.javaz.implementation;

public class SingletonProperty<T> extends SimpleProperty<T> {

    protected SingletonProperty() {
        super(null);
    }
}
