/*
 * Declares a single method that switches an external service on or off.
 */
package com.zennera.geofencing.core.interfaces;

public interface IExternalService {
	void setActive(boolean val);
}
