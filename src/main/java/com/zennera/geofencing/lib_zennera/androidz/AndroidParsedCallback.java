/*
 * Adapts ParsedCallback so that a response is handled on the main thread. handleData posts the
 * inherited handling to the main looper, and the inherited onResult hook forwards to the abstract
 * onParsed that subclasses implement. Parsing done by the inherited code therefore also runs on
 * the main thread.
 */
package com.zennera.geofencing.lib_zennera.androidz;

import android.os.Handler;
import android.os.Looper;

import com.zennera.geofencing.lib_zennera.javaz.interfaces.IJsonParser;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;
import com.zennera.geofencing.lib_zennera.javaz.web.ParsedCallback;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;

import java.io.IOException;

public abstract class AndroidParsedCallback<T extends WebResult<?>> extends ParsedCallback<T> {
    public abstract void onParsed(T result);

    @Override
    public void onResult(T result) {
        onParsed(result);
    }

    /**
     * An IOException thrown by the inherited handling is printed and not rethrown.
     */
    @Override
    protected void handleData(final ResponseData data){
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AndroidParsedCallback.super.handleData(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public AndroidParsedCallback(IJsonParser parser) {
        super(parser);
    }
}
