/*
 * Builds the app's single AppService at startup. init creates the one factory instance, and its
 * constructor sets up logging and creates one DatabaseService that is shared by the
 * record-validation helper and by AppService. It then hands all the services to AppService.init
 * and installs a log formatter. init must run before getInstance, which throws otherwise.
 */
package com.zennera.geofencing.ai.factories;

import android.content.Context;

import com.zennera.geofencing.ai.DatabaseService;
import com.zennera.geofencing.ai.ExternalService;
import com.zennera.geofencing.ai.NetworkService;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.core.statics.Configs;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Function;

public class AppServiceFactory {

    static private AppServiceFactory instance;
    private AppService appService;


    /**
     * Throws rather than creating the instance lazily, because construction needs a Context that
     * only init receives.
     */
    static public synchronized AppServiceFactory getInstance(){
        if (instance == null) {
            throw new NullPointerException("AppServiceFactory not yet initialized");
        }
        return instance;
    }
    /**
     * Once an instance exists, further calls do nothing, so the services are built only once, from
     * the first Context passed.
     */
    static public void init(Context context) {
        if (instance == null) {
            instance = new AppServiceFactory(context);
        }
    }

    public AppService getAppService() {
        return appService;
    }

    public AppServiceFactory(Context context) {
        // Must come first, because LoggerService.getInstance is passed to AppService.init and used
        // for the formatter below.
        LoggerService.init(context);
        // The same DatabaseService object goes to AppService and to RecordValidationFactory, so
        // tag validation goes through the same service.
        DatabaseService databaseService = new DatabaseService(context);
        AppService.init(
                LogicFactory.createLogic(context),
                databaseService,
                new NetworkService(context),
                new RecordValidationFactory(databaseService),
                LoggerService.getInstance(),
                new ExternalService(context)
        );
        // strip configured values from log output
        LoggerService.getInstance().setFormatter(new Function<String, String>() {
            @Override
            public String apply(String s) {
                // Each masked value is removed by literal replacement, then maskedText is removed;
                // for example, with a masked value "abc", "key=abc" is logged as "key=".
                for (String item : Configs.maskedValues.values()) {
                    s = s.replace(item,"");
                }
                s = s.replace(Configs.maskedText,"");
                return s;
            }
        });
        // Read after AppService.init, so the field holds the instance just set up.
        appService = AppService.getInstance();
    }
}
