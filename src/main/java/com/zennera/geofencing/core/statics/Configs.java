package com.zennera.geofencing.core.statics;

import com.zennera.geofencing.ai.data_access.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The server the app talks to and the address of each of its endpoints.
 */
public class Configs {

    /**
     * The default server until setBaseUrl runs. The static block builds the endpoint addresses
     * from it.
     */
    public static String TRACKING_SERVER_URL = "https://api-host.example";

    public static Map<String, String> urls = new HashMap<>();
    public static Map<String, String> values = new HashMap<>();

    /**
     * Removed from every log line: the endpoint addresses, then the server itself.
     */
    public static Map<String, String> maskedValues = urls;
    public static String maskedText = TRACKING_SERVER_URL;

    static {
        buildUrls();
    }

    /**
     * Points every endpoint at the given server and keeps it for the next start.
     */
    public static void setBaseUrl(String url) {
        // The address must be set before buildUrls, which reads it. put overwrites each key in
        // place.
        TRACKING_SERVER_URL = url;
        maskedText = url;
        buildUrls();
        // init passes in the stored address, so every start writes the same value back.
        Preferences.getInstance().setConnectionBaseUrl(url);
    }

    private static void buildUrls() {
        String api = TRACKING_SERVER_URL + "/api/";
        urls.put("login", api + "login");
        urls.put("employee", api + "employee");
        urls.put("lastRecord", api + "last-record");
        urls.put("syncRecords", api + "sync-records");
        urls.put("employeeLogs", api + "employee-logs");
        urls.put("reverseGeocode", api + "reverse-geocode");
        urls.put("smsByPhone", api + "sms-by-phone");
        urls.put("tags", api + "tags");
        urls.put("plans", api + "plans");
        urls.put("domains", api + "domains");
        urls.put("countries", api + "countries");
        urls.put("checkUsernameEmail", api + "check-username-email");
        urls.put("registerCompany", api + "register-company");
        // Kept in values rather than urls, so maskedValues does not hold it.
        values.put("updateCheck", api + "update-check");
    }
}
