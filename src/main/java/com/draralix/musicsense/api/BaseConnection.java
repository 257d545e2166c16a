/*
 * Runs one HTTP request on a worker thread and reports the result to a ConnectionCallback. run
 * sends either a GET or a form-encoded POST or DELETE through the app's shared OkHttp client and
 * checks the body for an "error" field. It then hands success either the raw string or a parsed
 * JsonElement. Each run ends by telling ConnectionPool it finished, under the tag the pool set
 * through setTag. When JSON parsing is on, the constructor reads the callback's generic type
 * argument by reflection.
 */
package com.draralix.musicsense.api;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.draralix.musicsense.App;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Map;
import java.util.concurrent.FutureTask;

public class BaseConnection implements Runnable {

    public static final String POST = "post";
    public static final String GET = "get";
    public static final String DELETE = "delete";

    public static final String TAG = BaseConnection.class.getName();

    /**
     * Form fields for POST and DELETE; may be null, and a GET does not send them.
     */
    protected Map<String, String> mRequestArgs;

    /**
     * Set only when parseAsJson is true. It holds the callback's type argument, or the first inner
     * argument when that type is itself parameterized.
     */
    protected Class callbackGeneric;
    protected ConnectionCallback mCallback;
    protected String mUrl;
    protected static final Gson gson = new Gson();
    protected String method;
    /**
     * Grouping key set by ConnectionPool; attached to POST and DELETE requests so the client's
     * cancel(tag) reaches them.
     */
    protected Object mTag = null;
    protected boolean isGenericListClass = false;

    protected boolean mEnableSerialization = false;


    public BaseConnection(String method, String url, Map<String, String> args, ConnectionCallback callback, boolean parseAsJson) {
        this.method = method;
        mCallback = callback;
        mRequestArgs = args;
        mUrl = url;
        mEnableSerialization = parseAsJson;

        Log.d(TAG, "args = " + (mRequestArgs != null ? mRequestArgs.toString() : "null"));

        if (mEnableSerialization) {

            // Precondition: ConnectionCallback<...> must be the first interface the callback's
            // class implements directly, with a concrete type argument. A raw type or a type
            // variable makes a cast here throw ClassCastException, and a null callback throws
            // NullPointerException.
            ParameterizedType t = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];

            // For ConnectionCallback<List<Song>> the argument List<Song> is parameterized, so
            // isGenericListClass becomes true and callbackGeneric is Song. For
            // ConnectionCallback<Song>, callbackGeneric is Song directly.
            if (t.getActualTypeArguments()[0] instanceof ParameterizedType) {

                ParameterizedType generic = (ParameterizedType) t.getActualTypeArguments()[0];

                isGenericListClass = true;

                this.callbackGeneric = (Class) generic.getActualTypeArguments()[0];
            } else
                this.callbackGeneric = (Class) t.getActualTypeArguments()[0];
        }
    }


    @Override
    public void run() {

        Response response;

        // Only GET takes this path; POST, DELETE and any other method string go to
        // processPostRequest, which then chooses DELETE or POST.
        if (method.equalsIgnoreCase(GET)) {
            response = processGetRequest();
        } else {
            response = processPostRequest();
        }

        Log.d(TAG, "done processing post, got " + (response != null ? response.message() : "null"));
        try {
            // A null response means the request threw and the process method has already reported
            // the error, so only a log follows.
            if (response != null && validResponse(response)) {

                // The body can be read only once, so the string is kept and passed to both
                // validJson and processResponse.
                String responseJson = response.body().string();

                if (validJson(responseJson)) {
                    processResponse(response, responseJson);
                } else {
                    Log.e(TAG, "non-valid json");
                    Log.d(TAG, "response =  " + responseJson);
                }

            } else {
                Log.e(TAG, "null response");
            }


        } catch (IOException | RuntimeException e) {
            // RuntimeException: a body that is not a JSON object, or an "error" that is not a
            // string, or a callback that cannot read the reply.
            e.printStackTrace();
            mCallback.error("error parsing");
            Log.e(TAG, "Error processing response with message" + e.getMessage());
        }

        // Reached on success, on an error JSON and on a failed read or parse, so the pool drops
        // this connection from its tag list.
        ConnectionPool.get().notifyFinished(this, mTag);
    }

    /**
     * Hook for subclasses. Here every response passes whatever its HTTP status, so an error page
     * body is still checked as JSON.
     */
    protected boolean validResponse(Response response) {
        return true;
    }

    @SuppressWarnings("unchecked")
    protected void processResponse(Response response, String json) throws IOException {
        Log.d(TAG, "processResponse, json = " + json);
        if (mEnableSerialization) {
            JsonParser parser = new JsonParser();
            JsonElement jObj = parser.parse(json);
            mCallback.success(jObj);
        } else
            mCallback.success(json);
    }

    /**
     * Builds the request from the URL alone, with no arguments, custom headers or tag; an
     * IOException is reported to error and the method returns null.
     */
    protected Response processGetRequest() {
        Request request = new Request.Builder()
                .url(mUrl)
                .build();
        Response response = null;
        try {
            response = App.getHttpClient().newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            if (mCallback != null)
                mCallback.error(e.getMessage());
        }
        return response;
    }

    protected Response processPostRequest() {

        Log.d(TAG, "start processing post " + mUrl);

        FormEncodingBuilder builder = new FormEncodingBuilder();

        if (mRequestArgs != null) {
            for (Map.Entry<String, String> arg : mRequestArgs.entrySet()) {
                builder.add(arg.getKey(), arg.getValue());
            }
        }
        // Added to every body, so a call with null or empty args still posts empty=param; with
        // args {id=5} the body is id=5&empty=param.
        builder.add("empty", "param");

        RequestBody reqBody = builder.build();
        Request.Builder reqBuilder = new Request.Builder().url(mUrl);

        // DELETE sends the same form body; any other method string that reaches this point is sent
        // as POST.
        if (method.equalsIgnoreCase(DELETE)) {
            reqBuilder.delete(reqBody);
        } else
            reqBuilder.post(reqBody);

        // URLs containing /sign_in or /generate get a fixed app user-agent built from Build.MODEL
        // and Build.VERSION.SDK_INT; every other URL uses the runtime's http.agent property.
        if (!mUrl.contains("/sign_in") && !mUrl.contains("/generate"))
            reqBuilder.addHeader("user-agent", System.getProperty("http.agent"));
        else {
            reqBuilder.addHeader("user-agent", "MusicSense Android/101020(" + Build.MODEL + ";" + Build.VERSION.SDK_INT + ")");
        }

        // The tag lets ConnectionPool.stopConnections cancel this call through the HTTP client.
        Request request = reqBuilder
                .tag(mTag)
                .build();

        Response response = null;
        try {
            response = App.getHttpClient().newCall(request).execute();
        } catch (IOException e) {
            Log.i(TAG, "error executing POST request: " + e.getMessage());
            if (mCallback != null)
                mCallback.error(e.getMessage());
        }
        return response;
    }


    /**
     * Returns false, after calling error, only when the top-level object has a non-null "error".
     * An empty body counts as valid. A body that is not a JSON object throws, and run reports it
     * as an error.
     */
    protected boolean validJson(String json) {
        Log.d(TAG, "validate json " + json);
        if (!TextUtils.isEmpty(json)) {
            JsonParser parser = new JsonParser();
            // The cast expects an object; a top-level array or primitive throws ClassCastException
            // here.
            JsonObject obj = (JsonObject) parser.parse(json);
            if (obj.has("error")) {
                Log.d(TAG, "object " + obj.toString() + " has error  " + obj.get("error"));
                // An explicit null counts as no error. {"error":null} is valid, while
                // {"error":"bad_token"} calls error("bad_token") and returns false.
                if (!obj.get("error").equals(JsonNull.INSTANCE)) {

                    String errorCode = obj.get("error").getAsString();
                    //Call error callback here!
                    mCallback.error(errorCode);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Must be set before run starts, because both the request tag and the finish notice read mTag.
     */
    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * Matches a FutureTask that wraps this Runnable, found by reading FutureTask's "callable"
     * field and then its "task" field. These are private JDK fields, and any lookup failure yields
     * false. ConnectionPool queues the connection itself, which matches by identity.
     */
    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o instanceof FutureTask) {
            Object callable;
            BaseConnection c = null;
            FutureTask task = (FutureTask) o;
            try {
                Field field = task.getClass().getDeclaredField("callable");
                field.setAccessible(true);
                callable = field.get(o);
                Field f = callable.getClass().getDeclaredField("task");
                f.setAccessible(true);
                c = ((BaseConnection) f.get(callable));
                // c is a BaseConnection, so this call takes the other branch and compares by
                // identity: it is true only when the wrapped task is this same object.
                result = equals(c);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else
            result = super.equals(o);

        return result;
    }
}
