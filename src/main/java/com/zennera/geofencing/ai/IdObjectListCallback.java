/*
 * Parses a response into a WebResult holding a list of IdObject, using WebListIdObjectParser
 * wrapped in WebResultParser, and passes that result unchanged to listener. The caller sets the
 * listener field before sending the request; the constructor fixes the parser chain.
 */
package com.zennera.geofencing.ai;

import com.zennera.geofencing.core.objects.IdObject;
import com.zennera.geofencing.core.parsers.WebListIdObjectParser;
import com.zennera.geofencing.lib_zennera.androidz.AndroidParsedCallback;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.lib_zennera.javaz.web.parsers.WebResultParser;

import java.util.List;

class IdObjectListCallback extends AndroidParsedCallback<WebResult<List<IdObject>>> {
    Action listener;

    protected IdObjectListCallback() {
        super(new WebResultParser<>(new WebListIdObjectParser()));
    }

    @Override
    public void onParsed(WebResult<List<IdObject>> serverResponse) {
        ListenerExecutor.invokeSingle(listener, serverResponse);
    }
}
