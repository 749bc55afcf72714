/*
 * Declares a class with no fields, methods or behavior of its own.
 */
package com.zennera.geofencing.ai.data_access.fields;

public class TagFields {
}
