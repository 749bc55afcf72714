/*
 * Parses an HTTP response body as a JSON array and gives its first two elements to the listener as
 * a pair of booleans. When parsing fails, the listener gets (false, false) instead.
 */
package com.zennera.geofencing.ai;

import androidx.core.util.Pair;

import com.squareup.okhttp.Response;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.web.WebCallback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

class BooleanPairCallback extends WebCallback {
    Action listener;

    @Override
    public void onResponse(Response response) throws IOException {
        super.onResponse(response);
        try {
            JSONArray obj = new JSONArray(response.body().string());
            // org.json accepts JSON booleans or the strings "true"/"false" here; a body of
            // [true,false,3] gives Pair(true, false), and entries after the second are ignored.
            Pair<Boolean, Boolean> result = new Pair<Boolean, Boolean>(obj.getBoolean(0), obj.getBoolean(1));
            ListenerExecutor.invokeSingle(listener, result);
        } catch (JSONException e) {
            ListenerExecutor.invokeSingle(listener, new Pair<>(false, false));
            e.printStackTrace();
        }
    }
}
