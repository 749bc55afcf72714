/*
 * Declares an empty public class with no fields or methods.
 */
package com.zennera.geofencing.core.enums;

public class IntCheckKind {

}
