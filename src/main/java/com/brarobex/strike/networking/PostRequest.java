/*
 * Sends POST requests through GetRequest.send, so they get the same token header, background task
 * and callback order as GET requests. The String overload wraps its text as a UTF-8 JSON body.
 */
package com.brarobex.strike.networking;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public void postRequest(String url, String json, Callbacks callbacks, Context context) {
        postRequest(url, RequestBody.create(JSON, json), callbacks, context);
    }

    public void postRequest(String url, RequestBody body, Callbacks callbacks, Context context) {
        GetRequest.send(new Request.Builder().url(url).post(body), url, callbacks, context);
    }
}
