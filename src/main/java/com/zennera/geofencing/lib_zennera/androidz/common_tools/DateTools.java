/*
 * Declares an empty public class with no fields or methods.
 */
package com.zennera.geofencing.lib_zennera.androidz.common_tools;

public class DateTools {
}
