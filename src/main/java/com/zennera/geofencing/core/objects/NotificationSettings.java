package com.zennera.geofencing.core.objects;

/**
 * Process-wide settings singleton with defaults applied by the private constructor.
 */
public final class NotificationSettings {
    private static NotificationSettings instance;
    private boolean checkInAlert;
    private boolean checkOutAlert;

    /**
     * Lazy creation isn't synchronized, so first use from two threads at once could build two
     * instances.
     */
    public static NotificationSettings getInstance() {

        if (instance == null) {
            instance = new NotificationSettings();
        }
        return instance;
    }

    public int getSnoozeMinutes() {
        return snoozeMinutes;
    }

    public int getAlertIntervalMinutes() {
        return alertIntervalMinutes;
    }

    private boolean breakAlert;
    private boolean lateAlert;
    private int alertIntervalMinutes;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    private int snoozeMinutes;


    /**
     * Setters return this so calls can be chained.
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
     * All alerts, sound and vibration are turned on, with 30-minute interval and snooze. This is
     * also the constructor's starting state.
     */
    public void resetToDefaults() {
        this.checkInAlert = true;
        this.checkOutAlert = true;
        this.breakAlert = true;
        this.lateAlert = true;
        this.alertIntervalMinutes = 30;
        this.soundEnabled = true;
        this.vibrationEnabled = true;
        this.snoozeMinutes = 30;
    }

    public NotificationSettings setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
        return this;
    }

    public NotificationSettings setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
        return this;
    }

    public NotificationSettings setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        return this;
    }

    public NotificationSettings setLateAlert(boolean lateAlert) {
        this.lateAlert = lateAlert;
        return this;
    }

    public NotificationSettings setAlertIntervalMinutes(int alertIntervalMinutes) {
        this.alertIntervalMinutes = alertIntervalMinutes;
        return this;
    }

    public NotificationSettings setBreakAlert(boolean breakAlert) {
        this.breakAlert = breakAlert;
        return this;
    }

    public boolean isCheckInAlert() {
        return checkInAlert;
    }

    public boolean isCheckOutAlert() {
        return checkOutAlert;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isLateAlert() {
        return lateAlert;
    }

    public boolean isBreakAlert() {
        return breakAlert;
    }

    private NotificationSettings() {
        resetToDefaults();
    }
}
