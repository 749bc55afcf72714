/*
 * Keeps app settings and session state in a key-value store reached through the PropertyPreference
 * singleton. Each getter reads a fixed key with a fallback value, and the matching setter writes
 * the same key. Employee and Record objects are stored as JSON strings through the shared Gson
 * held by Inits. init(Context) must run before getInstance(), which otherwise throws
 * NullPointerException. Color setters save the prior value under a backup key before overwriting
 * it, and reading the forced-close flag also clears it.
 */
package com.zennera.geofencing.ai.data_access;

import android.content.Context;

import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.lib_zennera.androidz.data_tools.PropertyPreference;
import com.zennera.geofencing.lib_zennera.javaz.Inits;

@SuppressWarnings("WeakerAccess")
public class Preferences {

    public void markTutorialFinished() {
        PropertyPreference.getInstance().put("isTutorialFinished", Boolean.TRUE);
    }

    /**
     * Wipes every stored key, then sets the tutorial flag again, so a cleared store still reports
     * the tutorial as finished.
     */
    public void clearPreferences() {
        PropertyPreference.getInstance().clear();
        markTutorialFinished();
    }

    public String getCheckZoneName() {
        return PropertyPreference.getInstance().getString("checkZoneName", "");
    }

    public String getColor1() {
        // The fallback here is the same value that resetColors writes for color1.
        return PropertyPreference.getInstance().getString("color1", "FF305180");
    }

    public String getColor2() {
        return PropertyPreference.getInstance().getString("color2", "FF005FC5");
    }

    public String getConnectionBaseUrl() {
        return PropertyPreference.getInstance().getString("connectionBaseUrl", "https://api-host.example");
    }

    /**
     * Returns null in three cases: no user was stored, the JSON parses to null, or parsing throws.
     * Otherwise it returns the result of copy() on the parsed Employee.
     */
    public Employee getUser() {
        String userPath = PropertyPreference.getInstance().getString("user_path", null);
        if (userPath == null) return null;
        try {
            Employee employee = Inits.getInstance().gson.fromJson(userPath, Employee.class);
            if (employee != null) {
                return employee.copy();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Read-and-reset: the flag is cleared right after reading. A second call returns false until
     * setApplicationForcedClosed(true) runs again.
     */
    public boolean wasApplicationForcedClosed() {
        boolean result = PropertyPreference.getInstance().getBoolean("isApplicationForcedClosed", false);
        setApplicationForcedClosed(false);
        return result;
    }

    /**
     * Returns 0 when no check-in time has been stored.
     */
    public long getLastCheckInMillis() {
        return PropertyPreference.getInstance().getLong("lastCheckInMillis", 0);
    }

    /**
     * Unlike getUser, there is no try/catch, so a malformed stored string makes Gson throw to the
     * caller. A missing key passes null to Gson, which returns null.
     */
    public Record getLastCheckRecord() {
        String checkPath = PropertyPreference.getInstance().getString("lastCheckRecord", null);
        return Inits.getInstance().gson.fromJson(checkPath, Record.class);
    }

    public boolean isMockLocation() {
        return PropertyPreference.getInstance().getBoolean("mock_location", false);
    }

    public boolean isAppNeedUpdate() {
        return PropertyPreference.getInstance().getBoolean("isAppNeedUpdate", false);
    }

    /**
     * Restores both default colors; the backup1 and backup2 keys are left as they were.
     */
    public void resetColors() {
        PropertyPreference.getInstance().put("color1", "FF305180");
        PropertyPreference.getInstance().put("color2", "FF005FC5");
    }

    public void setCheckZoneName(String checkZoneName) {
        PropertyPreference.getInstance().put("checkZoneName", checkZoneName);
    }

    /**
     * The current value is backed up before it is overwritten. Example: with color1 never set,
     * setColor1("X") stores the default "FF305180" under backup1, then stores "X" under color1.
     */
    public void setColor1(String color) {
        backupColor1(getColor1());
        PropertyPreference.getInstance().put("color1", color);
    }

    public void setColor2(String color) {
        backupColor2(getColor2());
        PropertyPreference.getInstance().put("color2", color);
    }

    public void setConnectionBaseUrl(String connectionUrl) {
        PropertyPreference.getInstance().put("connectionBaseUrl", connectionUrl);
    }

    public void setUser(Employee employee) {
        PropertyPreference.getInstance().put("user_path", Inits.getInstance().gson.toJson(employee));
    }

    public void setAppNeedUpdate(Boolean appNeedUpdate) {
        PropertyPreference.getInstance().put("isAppNeedUpdate", appNeedUpdate);
    }

    public void setApplicationForcedClosed(boolean applicationForcedClosed) {
        PropertyPreference.getInstance().put("isApplicationForcedClosed", applicationForcedClosed);
    }

    public void setLastCheckInMillis(long lastCheckInMillis) {
        PropertyPreference.getInstance().put("lastCheckInMillis", lastCheckInMillis);
    }

    public void setLastCheckRecord(Record record) {
        PropertyPreference.getInstance().put("lastCheckRecord", Inits.getInstance().gson.toJson(record));
    }

    public void setMockLocation(boolean b) {
        PropertyPreference.getInstance().put("mock_location", b);
    }

    private void backupColor1(String lastColor) {
        PropertyPreference.getInstance().put("backup1", lastColor);
    }

    private void backupColor2(String lastColor2) {
        PropertyPreference.getInstance().put("backup2", lastColor2);
    }

    /**
     * Set only by init; stays null until then.
     */
    private static Preferences instance;

    public static synchronized Preferences getInstance() {
        if (instance == null) {
            throw new NullPointerException("preferences is not initialized yet");
        }
        return instance;
    }

    /**
     * Inits.initialize() runs on every call, even when the instance already exists, but
     * Preferences is constructed only once. This must run before getInstance and before any getter
     * that uses Gson.
     */
    public static synchronized void init(Context context) {
        Inits.initialize();
        if (instance == null) {
            instance = new Preferences(context);
        }
    }

    /**
     * Calling this constructor directly initializes PropertyPreference but does not set the
     * singleton, so getInstance would still throw.
     */
    public Preferences(Context c) {
        PropertyPreference.init(c);
    }
}
