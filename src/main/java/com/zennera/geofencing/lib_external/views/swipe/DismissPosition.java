package com.zennera.geofencing.lib_external.views.swipe;

/**
 * The side a view is swiped toward: RIGHT is toward +x.
 */
public enum DismissPosition {
    /**
     * LEFT also covers a zero offset.
     */
    LEFT, RIGHT
}
