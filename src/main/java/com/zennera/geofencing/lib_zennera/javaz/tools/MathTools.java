/*
 * Rounds to a number of decimal places, and a negative count acts like its absolute value: 3.14159
 * with 2 or -2 gives 3.14.
 */
package com.zennera.geofencing.lib_zennera.javaz.tools;

public class MathTools {

    public static double round(double value, int decimalPlace) {
        double power_of_ten = (long) Math.pow(10.0, Math.abs(decimalPlace));
        return Math.round(value * power_of_ten) / power_of_ten;
    }

}
