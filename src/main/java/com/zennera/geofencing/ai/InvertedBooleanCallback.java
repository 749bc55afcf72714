/*
 * Reports the negation of a body check to the listener: false when the response text contains
 * "true" anywhere, true otherwise.
 */
package com.zennera.geofencing.ai;

import com.squareup.okhttp.Response;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.web.WebCallback;

import java.io.IOException;

class InvertedBooleanCallback extends WebCallback {
    Action listener;

    @Override
    public void onResponse(Response response) throws IOException {
        super.onResponse(response);
        // An empty body has no "true", so the listener gets true; a body of "true" gives false.
        ListenerExecutor.invokeSingle(listener, !response.body().string().contains("true"));
    }
}
