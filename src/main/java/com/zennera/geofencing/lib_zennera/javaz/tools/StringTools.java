/*
 * Zero-pads an integer to two digits, so 7 becomes "07".
 */
package com.zennera.geofencing.lib_zennera.javaz.tools;

import java.util.Locale;

public class StringTools {

    public static String padTwoDigits(int number) {
        return String.format(Locale.ENGLISH, "%02d", number);
    }

}
