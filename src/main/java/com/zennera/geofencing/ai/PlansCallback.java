/*
 * Parses a response into a WebResult holding a list of Plan, using WebPlanParser wrapped in
 * WebResultParser, and passes it to listener. NetworkService.getPlans builds one, sets listener,
 * then posts it with an empty parameter map.
 */
package com.zennera.geofencing.ai;

import com.zennera.geofencing.core.objects.Plan;
import com.zennera.geofencing.core.parsers.WebPlanParser;
import com.zennera.geofencing.lib_zennera.androidz.AndroidParsedCallback;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.lib_zennera.javaz.web.parsers.WebResultParser;

import java.util.List;

class PlansCallback extends AndroidParsedCallback<WebResult<List<Plan>>> {
    Action listener;

    protected PlansCallback() {
        super(new WebResultParser<>(new WebPlanParser()));
    }

    @Override
    public void onParsed(WebResult<List<Plan>> plansWebResult) {
        ListenerExecutor.invokeSingle(listener, plansWebResult);
    }
}
