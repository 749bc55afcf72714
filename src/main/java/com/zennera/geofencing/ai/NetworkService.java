/*
 * Implements the app's server calls on top of the shared Connection singleton and looks up each
 * endpoint by key in Configs.urls. Asynchronous methods pair a request with a callback. The
 * callback parses or inspects the response and hands one result to the caller's Action through
 * ListenerExecutor.invokeSingle. syncRecords alone returns its result directly. Several methods
 * first pass their parameter map through prepareParams. isConnected checks network availability
 * with the Context given to the constructor.
 */
package com.zennera.geofencing.ai;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zennera.geofencing.core.interfaces.INetworkService;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.EmployeeLogItem;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.core.parsers.WebEmployeeLogItemParser;
import com.zennera.geofencing.core.parsers.WebEmployeeParser;
import com.zennera.geofencing.core.parsers.WebResultRecordParser;
import com.zennera.geofencing.core.statics.Configs;
import com.zennera.geofencing.lib_zennera.androidz.AndroidParsedCallback;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.web.Connection;
import com.zennera.geofencing.lib_zennera.javaz.web.WebCallback;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;
import com.zennera.geofencing.lib_zennera.javaz.web.parsers.SqlResultParser;
import com.zennera.geofencing.lib_zennera.javaz.web.parsers.WebResultParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkService implements INetworkService {
    /**
     * Held for isConnected, the only method here that reads it.
     */
    private Context context;

    @Override
    public void fetchEmployee(HashMap<String, Object> data, final Action listener) {
        // prepareParams runs on the caller's own map before that map is posted.
        prepareParams(data);
        String url = Configs.urls.get("employee");
        // WebEmployeeParser is wrapped in WebResultParser, so the listener receives a
        // WebResult<Employee> rather than a bare Employee.
        Connection.getInstance().postParsedAsync(url, data, new AndroidParsedCallback<WebResult<Employee>>(new WebResultParser<>(new WebEmployeeParser())) {
            @Override
            public void onParsed(WebResult<Employee> serverResponse) {
                ListenerExecutor.invokeSingle(listener, serverResponse);
            }
        });
    }

    @Override
    public void fetchLastRecord(HashMap<String, Object> params, Action listener) {
        prepareParams(params);
        String url = Configs.urls.get("lastRecord");
        // Same pattern as fetchEmployee with a record parser; the listener gets a
        // WebResult<Record>.
        Connection.getInstance().postParsedAsync(url, params, new AndroidParsedCallback<WebResult<Record>>(new WebResultParser<>(new WebResultRecordParser())) {
            @Override
            public void onParsed(WebResult<Record> serverResponse) {
                ListenerExecutor.invokeSingle(listener, serverResponse);
            }
        });
    }

    @Override
    public WebResult syncRecords(HashMap<String, Object> data) {
        String url = Configs.urls.get("syncRecords");
        // Runs through executeSync and returns the parsed result, cast to a raw WebResult. Unlike
        // most calls, the map skips prepareParams.
        return (WebResult) Connection.getInstance().executeSync(url,data, new WebResultParser<>(new SqlResultParser()));
    }

    /**
     * The timeout is handled inside Connection; failureListener receives the IOException after the
     * base failure handling runs.
     */
    @Override
    public void fetchEmployeeWithTimeout(HashMap<String, Object> data, final Action listener, final Action failureListener, int timeoutSeconds) {
        prepareParams(data);
        String url = Configs.urls.get("employee");
        Connection.getInstance().postParsedWithTimeout(url,data, new AndroidParsedCallback<WebResult<Employee>>(new WebResultParser<>(new WebEmployeeParser())) {
            @Override
            public void onParsed(WebResult<Employee> serverResponse) {
                // Only parsed responses reach the success listener; transport failures take the
                // onFailure path below.
                ListenerExecutor.invokeSingle(listener, serverResponse);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                ListenerExecutor.invokeSingle(failureListener, e);
            }
        }, timeoutSeconds);
    }

    @Override
    public void fetchLocationName(HashMap<String, Object> params, final Action listener) {
        // No prepareParams here; the params go out with getWithTimeout and a timeout argument of
        // 2.
        String url = Configs.urls.get("reverseGeocode");
        Connection.getInstance().getWithTimeout(url,params, new WebCallback() {
            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                // "No Info" is the fallback for a non-200 status, unparseable JSON or a missing
                // locality key, so the listener still gets a string in each of these cases.
                String result = "No Info";
                // Read before the status check; it is parsed only when the code is 200.
                String body = response.body().string();

                if(response.code() == 200){
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // For a body of {"locality":"Springfield"} the listener receives
                        // "Springfield".
                        result = jsonObject.getString("locality");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ListenerExecutor.invokeSingle(listener,result);
            }
        },2);
    }

    @Override
    public void signIn(HashMap<String, Object> params, final Action listener) {
        prepareParams(params);
        String url = Configs.urls.get("login");
        // Login reuses the employee parser, so sign-in yields a WebResult<Employee> just as
        // fetchEmployee does.
        Connection.getInstance().postParsedAsync(url, params, new AndroidParsedCallback<WebResult<Employee>>(new WebResultParser<>(new WebEmployeeParser())) {
            @Override
            public void onParsed(WebResult<Employee> serverResponse) {
                ListenerExecutor.invokeSingle(listener,serverResponse);
            }
        });
    }

    @Override
    public void fetchEmployeeLogs(HashMap<String, Object> params, final Action listener, final Action failure) {
        prepareParams(params);
        String url = Configs.urls.get("employeeLogs");
        // Success delivers a WebResult holding a list of log items; transport failures go to the
        // separate failure action with the IOException.
        Connection.getInstance().postParsedAsync(url, params, new AndroidParsedCallback<WebResult<List<EmployeeLogItem>>>(new WebResultParser<>(new WebEmployeeLogItemParser())) {
            @Override
            public void onParsed(WebResult<List<EmployeeLogItem>> serverResponse) {
                ListenerExecutor.invokeSingle(listener,serverResponse);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                ListenerExecutor.invokeSingle(failure,e);
            }
        });
    }

    @Override
    public void sendSmsCode(HashMap<String, Object> params, final Action callback) {
        prepareParams(params);
        String url = Configs.urls.get("smsByPhone");
        Connection.getInstance().postAsync(url,params, new WebCallback() {
            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                // The listener receives only this text. It is a fixed success message on 200.
                // Otherwise it is the server's "message" field, or a phone-number hint when the
                // body is not JSON or lacks that field.
                String message = "";
                String result = response.body().string();

                if (response.code() == 200) {
                    message = "OTP successfully sent!";
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        message = jsonObject.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = "Please check phone number!";
                    }
                }

                ListenerExecutor.invokeSingle(callback, message);
            }
        });
    }

    @Override
    public void getTags(HashMap<String, Object> params, Action callback) {
        prepareParams(params);
        // The named callback classes expose a listener field that must be set before the request
        // is posted.
        TagsCallback tagsCallback = new TagsCallback();
        tagsCallback.listener = callback;
        Connection.getInstance().postParsedAsync(Configs.urls.get("tags"), params, tagsCallback);
    }

    @Override
    public void getPlans(Action callback) {
        PlansCallback plansCallback = new PlansCallback();
        plansCallback.listener = callback;
        // Plans, domains and countries send an empty map and skip prepareParams.
        Connection.getInstance().postParsedAsync(Configs.urls.get("plans"), new HashMap<>(), plansCallback);
    }

    @Override
    public void getDomains(Action callback) {
        getIdObjects("domains", callback);
    }

    @Override
    public void getCountries(Action callback) {
        getIdObjects("countries", callback);
    }

    /**
     * urlKey selects the endpoint in Configs.urls; domains and countries share this path and the
     * same list parser.
     */
    private void getIdObjects(String urlKey, Action callback) {
        IdObjectsCallback idObjectsCallback = new IdObjectsCallback();
        idObjectsCallback.listener = callback;
        Connection.getInstance().postParsedAsync(Configs.urls.get(urlKey), new HashMap<>(), idObjectsCallback);
    }

    @Override
    public void checkUsernameAndEmail(HashMap<String, Object> params, Action callback) {
        // The listener gets a Pair of booleans from the response array, or (false, false) if it
        // cannot be parsed; params skip prepareParams.
        BooleanPairCallback pairCallback = new BooleanPairCallback();
        pairCallback.listener = callback;
        Connection.getInstance().postAsync(Configs.urls.get("checkUsernameEmail"), params, pairCallback);
    }

    @Override
    public void registerCompany(HashMap<String, Object> params, Action callback) {
        // The listener gets true when the response body contains "true" anywhere; params skip
        // prepareParams.
        BooleanCallback booleanCallback = new BooleanCallback();
        booleanCallback.listener = callback;
        Connection.getInstance().postAsync(Configs.urls.get("registerCompany"), params, booleanCallback);
    }

    // Common request parameters; currently adds none.
    private void prepareParams(HashMap<String, Object> params) {
    }

    @Override
    public boolean isConnected() {
        // Uses the context stored by the constructor and returns the result of
        // AndroidTools.isNetworkAvailable.
        return AndroidTools.isNetworkAvailable(context);
    }

    public NetworkService(Context context) {
        // Network calls go through Connection and do not read this context; only isConnected does.
        this.context = context;
    }



}
