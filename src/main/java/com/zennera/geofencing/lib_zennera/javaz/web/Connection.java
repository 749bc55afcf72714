/*
 * Sends HTTP requests through one shared OkHttp client and reports failures to a single optional
 * error listener. POST bodies are built as JSON objects from string maps, and GET parameters
 * become query parameters. The methods that take a timeout first change the shared client's
 * timeouts, then wrap the callback in TimeOutCallback, which restores the 40-second default when
 * the call finishes or fails. executeSync blocks and hands the response to an IJsonParser, while
 * the async methods pass an OkHttp callback to enqueue. ParsedCallback reaches the error listener
 * through getInstance, so a listener meant for it must be set on the singleton.
 */
package com.zennera.geofencing.lib_zennera.javaz.web;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.IJsonParser;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.listeners.ListenerExecutor;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;
import com.zennera.geofencing.ui.other.Statics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Connection {

    /**
     * Created lazily by getInstance; the public constructor can still make separate instances with
     * their own client and listener.
     */
    private static Connection instance;

    /**
     * Receives every exception passed to notifyError; while it is null, errors are not forwarded.
     */
    private Action listener;
    /**
     * Shared by every request of this instance, including the timeout settings that setTimeouts
     * changes.
     */
    private OkHttpClient client = new OkHttpClient();

    // region TimeOutCallback

    private class TimeOutCallback implements Callback {

        private Callback delegate;

        public TimeOutCallback(Callback delegate) {
            this.delegate = delegate;
        }

        /**
         * Restores the default timeouts before anything else, then forwards the failure; the error
         * listener is notified only when a delegate exists.
         */
        @Override
        public void onFailure(Request request, IOException e) {
            e.printStackTrace();
            resetTimeouts();
            logError("Connection", "TimeOutCallback", e);
            if (delegate != null) {
                notifyError(e);
                delegate.onFailure(request, e);

            }
        }

        /**
         * Timeouts are reset before the delegate runs, so a delegate that throws still leaves the
         * client on the 40-second default.
         */
        @Override
        public void onResponse(Response response) throws IOException {
            resetTimeouts();
            if (delegate != null)
                delegate.onResponse(response);
        }

    }

    // endregion

    // region Builder

    public static class Builder {

        private Builder() {

        }

        public class ParamsBuilder {
        }

        public class PostParsedAsync {

        }

        public class PostAsync {

        }

        public class Post {

        }

    }

    // endregion

    // region log

    public static void logError(String tag, String message, Exception exception) {
    }

    /**
     * Routes through logError with no exception.
     */
    public static void log(String TAG, String message) {
        logError(TAG, message, null);

    }

    // endregion

    // region private

    private void setTimeouts(int timeoutSeconds) {
        // The connect timeout gets one second more than read and write, and zero or negative input
        // sets all three to 0, which OkHttp treats as no timeout. Example: 10 gives connect 11,
        // read 10 and write 10.
        long timeoutConnection = (timeoutSeconds > 0 ? timeoutSeconds + 1 : 0);
        client.setConnectTimeout(timeoutConnection, TimeUnit.SECONDS);
        client.setReadTimeout(Math.max(timeoutSeconds, 0), TimeUnit.SECONDS);
        client.setWriteTimeout(Math.max(timeoutSeconds, 0), TimeUnit.SECONDS);
    }

    /**
     * Builds a JSON POST request from string keys and string values; a key or value of any other
     * type fails the cast with ClassCastException.
     */
    private Request buildPostRequest(String url, HashMap params) {
        log("Connection", "request builder: url : " + url + " params : " + params);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // With null params no body is attached, so the builder keeps its default GET method.
        if (params != null) {
            // serializeNulls keeps keys whose value is null, writing them as JSON null instead of
            // dropping them.
            Gson g = new GsonBuilder().serializeNulls().create();
            HashMap gson_params = new HashMap();
            Set set = params.entrySet();
            for (Object aSet : set) {
                Map.Entry param = (Map.Entry) aSet;
                String key = (String) param.getKey();
                String value = ((String) param.getValue());
                // JSON values are embedded as parsed trees, everything else as plain values
                if (Statics.isJsonObject(value) || Statics.isJsonArray(value)) {
                    try {
                        gson_params.put(key, JsonParser.parseString(value));
                    } catch (Exception e) {
                        // Text that looks like JSON but does not parse is sent as a plain JSON
                        // string instead.
                        gson_params.put(key, g.toJsonTree(value));
                    }
                } else
                    gson_params.put(key, g.toJsonTree(value));
            }
            // Example: {a=1, b=[1,2]} becomes a body like {"a":"1","b":[1,2]}, with entry order
            // following the HashMap.
            String gsonString = g.toJson(gson_params);
            builder.post(RequestBody.create(MediaType.parse("application/json"), gsonString));

        }
        return builder.build();
    }

    /**
     * Appends each entry as an encoded query parameter; parameters must be non-null and hold
     * String keys and values.
     */
    private Request buildGetRequest(String url, HashMap parameters) {
        log("Connection", "request builder method get: url : " + url + " params : " + parameters);

        Request.Builder request = new Request.Builder();

        // HttpUrl.parse returns null for a malformed URL, which makes newBuilder throw
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        Set set = parameters.entrySet();
        for (Object aSet : set) {
            Map.Entry parameter = (Map.Entry) aSet;
            String key = (String) parameter.getKey();
            String value = (String) parameter.getValue();
            urlBuilder.addQueryParameter(key, value);
        }
        request.url(urlBuilder.build().toString());

        return request.get().build();
    }

    /**
     * Restores the 40-second default that the constructor also applies.
     */
    private void resetTimeouts() {
        setTimeouts(40);
    }

    // endregion

    // region public

    public static synchronized Connection getInstance() {
        // Synchronized so that concurrent first calls create only one instance.
        if (instance == null) instance = new Connection();
        return instance;
    }

    /**
     * Applies the given timeout before enqueueing, and the wrapper sets the client back to 40
     * seconds once this call completes or fails. The wrapper also tolerates a null callback.
     */
    public void getWithTimeout(String url, HashMap parameters, WebCallback callback, int timeoutSeconds) {
        setTimeouts(timeoutSeconds);
        Request request = buildGetRequest(url, parameters);
        client.newCall(request).enqueue(new TimeOutCallback(callback));
    }

    /**
     * Blocks the calling thread while it posts and parses. Any exception from the network, body
     * reading or the parser is logged and sent to the error listener, and null is returned; a
     * parser that returns null looks the same to the caller.
     */
    public Object executeSync(String url, HashMap params, IJsonParser parser) {
        Request request = buildPostRequest(url, params);
        Response response;
        try {
            response = client.newCall(request).execute();
            ResponseData data = readResponse(response);
            return parser.parse(data);
        } catch (Exception e) {
            e.printStackTrace();
            logError("Connection", String.valueOf(params), e);
            notifyError(e);
        }

        return null;
    }

    /**
     * Enqueues a POST with whatever timeouts the client currently has and no reset afterwards;
     * null params send a GET without a body.
     */
    public void postAsync(String url, HashMap params, WebCallback callback) {
        Request request = buildPostRequest(url, params);
        client.newCall(request).enqueue(callback);
    }

    /**
     * Unlike postAsync, params must be non-null because its toString is logged first.
     */
    public void postParsedAsync(String url, HashMap params, ParsedCallback callback) {
        log("Connection", "Posting request : " + params.toString());
        Request request = buildPostRequest(url, params);
        client.newCall(request).enqueue(callback);
    }

    /**
     * Handles timeouts the same way as getWithTimeout, with the parsed callback as the wrapper's
     * delegate.
     */
    public void postParsedWithTimeout(String url, HashMap params, ParsedCallback callback, int timeoutSeconds) {
        setTimeouts(timeoutSeconds);
        Request request = buildPostRequest(url, params);
        client.newCall(request).enqueue(new TimeOutCallback(callback));
    }

    // endregion

    private ResponseData readResponse(Response response) throws IOException {
        // The body string can be read only once, so it is read here and carried in ResponseData.
        String body = response.body().string();
        int code = response.code();
        log("Connection", "WebResult" + body);
        // A 404 notifies the error listener, but the response is still returned for parsing; other
        // status codes are not reported here.
        if (code == 404)
            notifyError(new IOException(code + " error"));
        return new ResponseData(body, code);
    }

    /**
     * Does nothing when no listener is set.
     */
    public void notifyError(Exception error) {
        ListenerExecutor.invokeSingle(listener, error);
    }

    // region listener

    public void setErrorListener(Action errorListener) {
        listener = errorListener;
    }

    public void removeErrorListener(Action listener) {
        // Clears the listener only when the registered one equals the given one, so a stale caller
        // cannot remove a newer listener.
        if (this.listener != null && this.listener.equals(listener))
            this.listener = null;
    }

    // endregion


    public Connection() {
        // Retries on connection failure and starts with a 41-second connect timeout and 40-second
        // read and write timeouts, set through setTimeouts.
        client.setRetryOnConnectionFailure(true);
        setTimeouts(40);
    }
}
