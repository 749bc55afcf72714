/*
 * Declares an empty public class with no fields or methods.
 */
package com.zennera.geofencing.ai;

public class AppBroadcastSender {
}
