/*
 * Holds one process-wide set of notification choices: check-in and check-out alerts, out-of-zone
 * and GPS-disabled warnings, and an automatic checkout after a number of minutes for each case.
 * getInstance creates the single object lazily, the private constructor starts it at the values
 * from resetToDefaults, and the setters return the instance so calls can be chained.
 */
package com.zennera.geofencing.core.objects;

public final class NotificationSettings {
    private static NotificationSettings instance;
    private boolean checkInAlert;
    private boolean checkOutAlert;

    /**
     * Creates the instance on first call and returns the same one afterwards; since every caller
     * shares it, a change made through any setter is seen by all callers.
     */
    public static NotificationSettings getInstance() {

        if (instance == null) {
            instance = new NotificationSettings();
        }
        return instance;
    }

    public int getGpsDisabledCheckoutMinutes() {
        return gpsDisabledCheckoutMinutes;
    }

    public int getOutOfZoneCheckoutMinutes() {
        return outOfZoneCheckoutMinutes;
    }

    /**
     * Each minutes field is stored apart from its checkout flag, so turning a checkout off keeps
     * its minutes for when it is turned back on.
     */
    private boolean outOfZoneWarning;
    private boolean outOfZoneCheckout;
    private int outOfZoneCheckoutMinutes;
    private boolean gpsDisabledWarning;
    private boolean gpsDisabledCheckout;
    private int gpsDisabledCheckoutMinutes;


    /**
     * Returns this so setters chain, e.g.
     * getInstance().setCheckInAlert(false).setCheckOutAlert(false).
     */
    public NotificationSettings setCheckInAlert(boolean checkInAlert) {
        this.checkInAlert = checkInAlert;
        return this;
    }

    public NotificationSettings setCheckOutAlert(boolean checkOutAlert) {
        this.checkOutAlert = checkOutAlert;
        return this;
    }

    /**
     * All reminders, warnings and auto checkouts are turned on, each auto checkout after 30
     * minutes. This is also the constructor's starting state.
     */
    public void resetToDefaults() {
        this.checkInAlert = true;
        this.checkOutAlert = true;
        this.outOfZoneWarning = true;
        this.outOfZoneCheckout = true;
        this.outOfZoneCheckoutMinutes = 30;
        this.gpsDisabledWarning = true;
        this.gpsDisabledCheckout = true;
        this.gpsDisabledCheckoutMinutes = 30;
    }

    public NotificationSettings setGpsDisabledCheckout(boolean gpsDisabledCheckout) {
        this.gpsDisabledCheckout = gpsDisabledCheckout;
        return this;
    }

    /**
     * No range check: zero or negative minutes are stored as given.
     */
    public NotificationSettings setGpsDisabledCheckoutMinutes(int gpsDisabledCheckoutMinutes) {
        this.gpsDisabledCheckoutMinutes = gpsDisabledCheckoutMinutes;
        return this;
    }

    public NotificationSettings setGpsDisabledWarning(boolean gpsDisabledWarning) {
        this.gpsDisabledWarning = gpsDisabledWarning;
        return this;
    }

    public NotificationSettings setOutOfZoneCheckout(boolean outOfZoneCheckout) {
        this.outOfZoneCheckout = outOfZoneCheckout;
        return this;
    }

    public NotificationSettings setOutOfZoneCheckoutMinutes(int outOfZoneCheckoutMinutes) {
        this.outOfZoneCheckoutMinutes = outOfZoneCheckoutMinutes;
        return this;
    }

    public NotificationSettings setOutOfZoneWarning(boolean outOfZoneWarning) {
        this.outOfZoneWarning = outOfZoneWarning;
        return this;
    }

    public boolean isCheckInAlert() {
        return checkInAlert;
    }

    public boolean isCheckOutAlert() {
        return checkOutAlert;
    }

    public boolean isGpsDisabledCheckout() {
        return gpsDisabledCheckout;
    }

    public boolean isGpsDisabledWarning() {
        return gpsDisabledWarning;
    }

    public boolean isOutOfZoneCheckout() {
        return outOfZoneCheckout;
    }

    public boolean isOutOfZoneWarning() {
        return outOfZoneWarning;
    }

    private NotificationSettings() {
        resetToDefaults();
    }
}
