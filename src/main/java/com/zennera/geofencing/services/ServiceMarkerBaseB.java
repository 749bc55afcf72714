/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.zennera.geofencing.services;

public abstract class ServiceMarkerBaseB {
}
