/*
 * Holds a shift's start and end as text; the constructor takes end before start.
 */
package com.zennera.geofencing.core.objects;

public class ShiftTime {
    private String end;
    private String start;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public ShiftTime(String end, String start) {
        this.end = end;
        this.start = start;
    }
}
