/*
 * Empty abstract base type with no members.
 */
package com.zennera.geofencing.ui.layout.eventhandler;

@SuppressWarnings("unused")
public abstract class EventHandlerBase {
}
