/*
 * Forwards an on/off request for background location tracking to LocationIntentService, using the
 * Context given at construction. Before each change it writes an error-level log line with the
 * requested state.
 */
package com.zennera.geofencing.ai;

import android.content.Context;
import android.util.Log;

import com.zennera.geofencing.core.interfaces.IExternalService;
import com.zennera.geofencing.services.LocationIntentService;

public class ExternalService implements IExternalService {
    private Context context;
    @Override
    public void setActive(boolean state) {
        Log.e("ExternalService","changeBackgourndLocationServiceState() state : --> "+state);
        LocationIntentService.setBackgroundServiceState(context,state);
    }

    public ExternalService (Context context){
        this.context = context;
    }
}
