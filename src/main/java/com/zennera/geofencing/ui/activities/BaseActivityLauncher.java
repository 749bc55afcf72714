/*
 * An empty abstract class: it declares no members and cannot be instantiated directly.
 */
package com.zennera.geofencing.ui.activities;

public abstract class BaseActivityLauncher {
}
