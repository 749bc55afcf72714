/*
 * Parses strings into numbers and booleans without throwing, so null or malformed input yields 0,
 * false or the caller's default.
 */
package com.zennera.geofencing.lib_zennera.javaz.tools;

public class Converter {

    public static double parseDouble(String string) {
        double dbl = 0;
        try {
            dbl = Double.parseDouble(string);
        } catch (Exception e) {
        }
        return dbl;
    }

    public static int parseInt(String string) {
        int integer = 0;
        try {
            // Example: "12.5" is not an int, so this returns 0.
            integer = Integer.parseInt(string);
        } catch (Exception e) {
        }
        return integer;
    }

    public static long parseLong(String string) {
        long longg = 0;
        try {
            longg = Long.parseLong(string);
        } catch (Exception e) {
        }
        return longg;
    }

    public static int parseIntOrDefault(String str, int def) {
        int integer = def;
        try {
            // def is returned only when parsing fails; a valid "0" still returns 0.
            integer = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return integer;
    }

    public static Boolean parseBoolean(String string) {
        boolean value = false;
        try {
            // "1" and "0" are checked first; any other text is true only when it equals "true"
            // ignoring case, and null ends as false.
            if (string.equals("1")) value = true;
            else if (!string.equals("0"))
                value = Boolean.parseBoolean(string);
        } catch (Exception e) {
        }
        return value;
    }

}
