/*
 * Parses a response into a WebResult holding a list of Tag, using WebResultTagParser wrapped in
 * WebResultParser, and passes it to listener. NetworkService.getTags creates one for each request
 * and sets listener before posting the prepared parameters.
 */
package com.zennera.geofencing.ai;

import com.zennera.geofencing.core.objects.Tag;
import com.zennera.geofencing.core.parsers.WebResultTagParser;
import com.zennera.geofencing.lib_zennera.androidz.AndroidParsedCallback;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.lib_zennera.javaz.web.parsers.WebResultParser;

import java.util.List;

class TagsCallback extends AndroidParsedCallback<WebResult<List<Tag>>> {
    Action listener;

    protected TagsCallback() {
        super(new WebResultParser<>(new WebResultTagParser()));
    }

    @Override
    public void onParsed(WebResult<List<Tag>> listWebResult) {
        ListenerExecutor.invokeSingle(listener, listWebResult);
    }
}
