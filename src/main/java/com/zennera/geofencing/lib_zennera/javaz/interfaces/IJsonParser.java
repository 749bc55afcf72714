/*
 * Converts a ResponseData's body and status code into an untyped result object.
 */
package com.zennera.geofencing.lib_zennera.javaz.interfaces;

import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;

public interface IJsonParser<T> {

    Object parse(ResponseData data);

}
