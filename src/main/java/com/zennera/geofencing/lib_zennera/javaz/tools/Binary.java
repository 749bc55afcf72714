/*
 * Mutable public int holder that starts at zero.
 */
package com.zennera.geofencing.lib_zennera.javaz.tools;

public class Binary {

    public int value = 0;

}
