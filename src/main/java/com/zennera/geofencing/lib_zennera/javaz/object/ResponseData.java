/*
 * Immutable pair of an HTTP response body and its status code, handed from requests to parsers.
 */
package com.zennera.geofencing.lib_zennera.javaz.object;

public class ResponseData {

    private final String body;
    private final int code;

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public ResponseData(String body, int code) {
        this.body = body;
        this.code = code;
    }

}
