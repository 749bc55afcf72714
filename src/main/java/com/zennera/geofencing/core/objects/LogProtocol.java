/*
 * Marker with no members, letting EmployeeLogItem and its header and footer rows share one list
 * type.
 */
package com.zennera.geofencing.core.objects;

public interface LogProtocol {
}
