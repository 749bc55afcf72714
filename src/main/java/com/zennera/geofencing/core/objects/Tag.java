package com.zennera.geofencing.core.objects;

/**
 * An NFC or QR tag of the employee's company.
 */
public class Tag {
    public final String id, code, lat, lng;

    /**
     * Coordinates are kept as the text they arrive in.
     */
    public Tag(String id, String code, String lat, String lng) {
        this.id = id;
        this.code = code;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        return "Tag{id=" + id + ", code=" + code + ", lat=" + lat + ", lng=" + lng + '}';
    }
}
