/*
 * Wraps an HTTP response in a WebResult whose success flag is simply whether the status code was
 * 200. On success only the JSON "data" field is kept as the payload; on any other code the raw
 * body is kept. The data parser is passed into the result untouched, so decoding the payload
 * happens later.
 */
package com.zennera.geofencing.lib_zennera.javaz.web.parsers;

import android.text.TextUtils;

import com.zennera.geofencing.lib_zennera.javaz.interfaces.IJsonParser;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;

import org.json.JSONObject;

public class WebResultParser<T> implements IJsonParser<WebResult<T>> {

    private final IJsonParser dataParser;

    public WebResultParser(IJsonParser dataParser){
        this.dataParser = dataParser;
    }
    @Override
    public WebResult parse(ResponseData responseData) {
        boolean success = responseData.getCode() == 200;

        String body = null;
        try {
            // An empty or blank body skips parsing, so the payload stays null while success keeps
            // the value taken from the status code.
            if(!TextUtils.isEmpty(responseData.getBody()) && !responseData.getBody().trim().equals("")){
                JSONObject result = new JSONObject(responseData.getBody());
                if(success){
                    body = result.optString("data");
                } else {
                    body = responseData.getBody();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
            success = false;
        }

        return new WebResult(success, -1, body, responseData.getCode(), dataParser);
    }
}
