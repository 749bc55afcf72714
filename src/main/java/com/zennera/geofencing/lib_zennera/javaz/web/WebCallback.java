package com.zennera.geofencing.lib_zennera.javaz.web;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Base of the app's OkHttp callbacks: logs each outcome; subclasses handle it.
 */
public class WebCallback implements Callback {
    @Override
    public void onFailure(Request request, IOException exception) {
        // Only logs, so a failure goes unhandled unless a subclass overrides this.
        Connection.log("Connection", "Failure : " + request.urlString() + " " + exception);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // The body is not read here, so an override can still consume it.
        Connection.log("Connection", "Response : " + response.code() + " " + response.request().urlString());
    }
}
