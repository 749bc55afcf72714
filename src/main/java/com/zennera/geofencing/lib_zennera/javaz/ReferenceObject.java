/*
 * Declares a generic class with no fields or methods.
 */
package com.zennera.geofencing.lib_zennera.javaz;

public class ReferenceObject<T> {
}
