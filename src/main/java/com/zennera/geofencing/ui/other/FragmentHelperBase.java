/*
 * Empty abstract base type that declares no members and adds no behaviour of its own.
 */
package com.zennera.geofencing.ui.other;

public abstract class FragmentHelperBase {
}
