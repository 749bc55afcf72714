/*
 * Turns an HTTP response into one boolean for the listener: true when the body text contains
 * "true" anywhere, false otherwise.
 */
package com.zennera.geofencing.ai;

import com.squareup.okhttp.Response;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.web.WebCallback;

import java.io.IOException;

class BooleanCallback extends WebCallback {
    Action listener;

    @Override
    public void onResponse(Response response) throws IOException {
        super.onResponse(response);
        // The body is read as a string once here; any body containing "true", such as {"ok":true},
        // yields true.
        ListenerExecutor.invokeSingle(listener, response.body().string().contains("true"));
    }
}
