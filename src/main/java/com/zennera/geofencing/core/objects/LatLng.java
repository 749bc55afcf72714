/*
 * Immutable latitude and longitude pair; the constructor takes latitude first, whatever the field
 * order.
 */
package com.zennera.geofencing.core.objects;

public class LatLng {
    public final double longitude;
    public final double latitude;


    public LatLng(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
