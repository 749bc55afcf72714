/*
 * Declares an enum that has no constants and so no values.
 */
package com.zennera.geofencing.core.enums;

public enum CheckResult {
    ;
}
