/*
 * Marker subtype of IParser with the same type parameter and no members.
 */
package com.zennera.geofencing.lib_zennera.javaz.interfaces;

public interface IListParser<T> extends IParser<T> { }
