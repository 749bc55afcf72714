/*
 * Contract for entities identified by a String key returned from getKey.
 */
package com.zennera.geofencing.lib_zennera.javaz.interfaces;

public interface IDatabaseEntity<T> {

    String getKey();

}
