/*
 * Reports whether any argument is null; calling it with no arguments gives false.
 */
package com.zennera.geofencing.lib_zennera.javaz.tools;

public class CheckTools {

    public static boolean anyNull(Object... objects) {
        for (Object arg : objects)
            if (arg == null) return true;
        return false;
    }

}
