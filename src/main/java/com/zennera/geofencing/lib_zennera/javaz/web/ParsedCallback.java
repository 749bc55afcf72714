/*
 * Async HTTP callback that wraps the response in a ResponseData, parses it with the given
 * IJsonParser and delivers the typed result through onResult. Failures and 404 responses are
 * reported to the error listener of the Connection singleton, and a 404 body is still parsed.
 */
package com.zennera.geofencing.lib_zennera.javaz.web;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.IJsonParser;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;

import java.io.IOException;

public abstract class ParsedCallback<T extends WebResult<?>> extends WebCallback {

    private final IJsonParser parser;

    // region Constructor

    public ParsedCallback(IJsonParser parser) {
        this.parser = parser;
    }

    // endregion

    // region Abstract / Virtual methods

    public abstract void onResult(T result);

    // endregion

    protected void handleData(ResponseData data) throws IOException {
        // The cast erases to WebResult, so a parser result of any other type throws
        // ClassCastException here, while null passes through to onResult.
        onResult((T) parser.parse(data));
    }

    // region Override

    @Override
    public void onFailure(Request request, IOException exception) {
        super.onFailure(request, exception);
        Connection.getInstance().notifyError(exception);
        Connection.logError("Connection", "ParsedCallback", exception);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        super.onResponse(response);

        String body = response.body().string();
        int code = response.code();

        Connection.log("Connection", "WebResult : " + body);
        Connection.log("Connection", "WebResponse : " + response);

        if (code == 404)
            Connection.getInstance().notifyError(new IOException(code + " error"));

        handleData(new ResponseData(body, code));
    }

    // endregion

}
