/*
 * Generic interface with no members; IListParser extends it.
 */
package com.zennera.geofencing.lib_zennera.javaz.interfaces;

public interface IParser<T> { }
