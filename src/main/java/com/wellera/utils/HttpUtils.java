/*
 * Queues Volley string requests on the shared App.requestQueue and tags each one with the caller's
 * tag so a screen's requests can be cancelled together. The POST path logs the api name and url,
 * then builds an anonymous StringRequest whose getParams hands the map to Volley as form fields.
 * The GET path sends no body and logs nothing. post, send and sendRequest all call the
 * seven-argument request, and the five-argument request calls get.
 */
package com.wellera.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.wellera.App;

import java.util.Map;

/**
 * Volley requests on App.requestQueue. POST sends the params as form fields; the reply text or
 * the VolleyError goes to the listeners on the main thread. The tag is set on the request, so
 * App.requestQueue.cancelAll(tag) drops a screen's requests.
 */
public class HttpUtils {

    public static void request(Context context, String tag, String url, String apiName, Map<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        LogUtils.d(tag, apiName + " " + url);
        // Volley reads this same map reference, not a copy, when it builds the body later on its
        // network thread.
        final Map<String, String> formParams = params;
        // The reply text goes to listener and any VolleyError goes to errorListener.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return formParams;
            }
        };
        // The tag is set before the request is queued, so App.requestQueue.cancelAll(tag) reaches
        // it.
        request.setTag(tag);
        App.requestQueue.add(request);
    }

    /**
     * This overload shares the name of the POST method, but it sends a GET with no params and no
     * log line.
     */
    public static void request(Context context, String tag, String url,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get(context, tag, url, listener, errorListener);
    }

    public static void get(Context context, String tag, String url,
                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        request.setTag(tag);
        App.requestQueue.add(request);
    }

    public static void post(Context context, String tag, String url, String apiName, Map<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(context, tag, url, apiName, params, listener, errorListener);
    }

    public static void send(Context context, String tag, String url, String apiName, Map<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(context, tag, url, apiName, params, listener, errorListener);
    }

    public static void sendRequest(Context context, String tag, String url, String apiName, Map<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(context, tag, url, apiName, params, listener, errorListener);
    }
}
