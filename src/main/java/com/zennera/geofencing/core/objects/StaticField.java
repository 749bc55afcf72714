/*
 * Shared values: a public, non-final default label "Other" and an empty Errors holder.
 */
package com.zennera.geofencing.core.objects;

public class StaticField {
    public static String defaultLabel = "Other";

    public static class Errors {
    }


}
