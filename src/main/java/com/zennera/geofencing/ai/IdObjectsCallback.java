package com.zennera.geofencing.ai;

import com.zennera.geofencing.core.objects.IdObject;
import com.zennera.geofencing.lib_zennera.androidz.AndroidParsedCallback;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;

import java.util.List;

/**
 * Passes parsed IdObject lists on to listener, which must be set before a response arrives.
 */
class IdObjectsCallback extends AndroidParsedCallback<WebResult<List<IdObject>>> {
    Action listener;

    protected IdObjectsCallback() {
        // Passes a null parser to the base class.
        super(null);
    }

    @Override
    public void onParsed(WebResult<List<IdObject>> serverResponse) {
        ListenerExecutor.invokeSingle(listener, serverResponse);
    }
}
