/*
 * Process-wide wrapper around the default SharedPreferences that stores every value as a string
 * and parses it back on read. init must run before getInstance, which throws otherwise. put
 * notifies a listener registered for that key with the old and new strings, then commits.
 */
package com.zennera.geofencing.lib_zennera.androidz.data_tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zennera.geofencing.lib_zennera.javaz.tools.Converter;

import java.util.HashMap;

public class PropertyPreference {
    protected static PropertyPreference instance;
    private SharedPreferences preferences;
    private HashMap listeners;

    private PropertyPreference(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        listeners = new HashMap();
    }

    public static synchronized PropertyPreference getInstance() {
        if (instance == null) {
            throw new NullPointerException("PropertyPreference is not initialized yet");
        }
        return instance;
    }

    /**
     * Only the first call creates the instance, and later calls keep the preferences of the first
     * context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PropertyPreference(context);
        }
    }

    public void clear() {
        preferences.edit().clear().commit();
    }

    /**
     * The default is turned into a string first, so a stored key and a missing key both give a
     * string for Converter to parse.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return Converter.parseBoolean(preferences.getString(key, String.valueOf(defaultValue)));
    }

    public long getLong(String key, long defaultValue) {
        return Converter.parseLong(preferences.getString(key, String.valueOf(defaultValue)));
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public interface PropertyChangeListener {
        void onPropertyChanged(String oldValue, String currentValue);

    }

    /**
     * value must be non-null, because its toString is both handed to the listener and stored. The
     * listener sees the previous stored string, or null when the key was unset, because it runs
     * before the commit.
     */
    public void  put(String key, Object value){
        if(listeners.containsKey(key)){
            ((PropertyChangeListener)(listeners.get(key))).onPropertyChanged(preferences.getString(key,null),(value.toString()));
        }
        preferences.edit().putString(key, value.toString()).commit();

    }

}
