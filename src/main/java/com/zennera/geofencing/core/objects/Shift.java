/*
 * Parses one shift entry from a day number, an HH:mm time and a status, recording the first
 * problem found in errorMessage instead of throwing; hasError reports whether any was found.
 */
package com.zennera.geofencing.core.objects;

import android.text.TextUtils;

import java.util.Calendar;

public class Shift {
    private String day;
    private String time;
    private int status;
    private String errorMessage;

    /**
     * Checks day, then time, then status, and stops at the first failure; fields after it are left
     * unset, so a bad day leaves time null and status 0.
     */
    private void validate(String day, String time, int status) {
        this.errorMessage = "";
        this.day = day == null ? null : day.trim();
        if (!isValidDay()) {
            errorMessage = "Incorrect day format!";
            return;
        }
        this.time = time == null ? null : time.trim();
        if (!isValidTime()) {
            errorMessage = "Incorrect time format!";
            return;
        }
        this.status = status;
        if (status != 1 && status != 2) {
            errorMessage = "Incorrect shift status!";
        }
    }

    private boolean isValidDay() {
        try {
            int id = Integer.parseInt(day);
            return id >= 1 && id <= 7;
        } catch (Exception ex) {
            return false;
        }
    }

    private boolean isValidTime() {
        try {
            // Only the first two colon parts are read: "8:5" and "08:30:15" pass, while "0830"
            // throws on split[1] and counts as invalid.
            String[] split = time.split(":");
            int hours = Integer.parseInt(split[0]);
            int minutes = Integer.parseInt(split[1]);
            return hours >= 0 && hours <= 23 && minutes >= 0 && minutes <= 59;

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Maps day 1 to Calendar.MONDAY through 7 to SUNDAY, e.g. "3" gives WEDNESDAY; this, getHour
     * and getMinute assume hasError is false, otherwise they throw.
     */
    public int getDayOfWeek() {
        return new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY}[Integer.parseInt(day) - 1];
    }

    public String getDay() {
        return day;
    }

    public int getHour() {
        return Integer.parseInt(time.split(":")[0]);
    }

    public int getMinute() {
        return Integer.parseInt(time.split(":")[1]);
    }

    public int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public boolean hasError() {
        return !TextUtils.isEmpty(errorMessage);
    }

    public Shift(String day, String time, int status) {
        validate(day, time, status);
    }
}
