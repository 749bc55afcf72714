/*
 * Turns an HTTP response body into a SqlResult by reading the JSON fields message, data, status
 * and code. Parsing never throws: if the body is not valid JSON, the exception is printed and the
 * defaults are kept, which are empty strings and -1000 for code.
 */
package com.zennera.geofencing.lib_zennera.javaz.web.parsers;

import com.zennera.geofencing.lib_zennera.javaz.interfaces.IJsonParser;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;
import com.zennera.geofencing.lib_zennera.javaz.web.SqlResult;

import org.json.JSONObject;

public class SqlResultParser implements IJsonParser<SqlResult> {
    @Override
    public SqlResult parse(ResponseData responseData) {

        String message = "";
        String data = "";
        String status = "";
        // -1000 is also the optInt fallback, so callers get the same code whether the body failed
        // to parse or simply lacked "code".
        int code = -1000;
        try {
            JSONObject json = new JSONObject(responseData.getBody());
            message = json.optString("message", "");
            data = json.optString("data", "");
            status = json.optString("status", "");
            code =  json.optInt("code", -1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new SqlResult(message, data, status, code);
    }
}
