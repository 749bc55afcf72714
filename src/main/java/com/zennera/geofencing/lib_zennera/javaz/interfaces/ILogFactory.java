/*
 * Logging contract taking a tag and any number of message strings.
 */
package com.zennera.geofencing.lib_zennera.javaz.interfaces;

public interface ILogFactory {
    void log(String TAG, String... msg);
}
