package com.brarobex.strike.networking;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brarobex.strike.utils.SharedPrefUtil;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GetRequest {

    private static final OkHttpClient client = new OkHttpClient();

    public void getRequest(String url, Callbacks callbacks, Context context) {
        send(new Request.Builder().url(url), url, callbacks, context);
    }

    /**
     * Sends the request in an AsyncTask, with the logged-in user's token when there is one.
     */
    static void send(Request.Builder builder, String url, Callbacks callbacks, Context context) {
        String key = SharedPrefUtil.getSharedPref(context).getString("key", "");
        if (key.length() > 0) {
            builder.header("Authorization", "Token " + key);
        }
        new RequestTask(builder.build(), url, callbacks).execute();
    }

    static class RequestTask extends AsyncTask<Void, Void, Response> {
        private final Request request;
        private final String url;
        private final Callbacks callbacks;

        RequestTask(Request request, String url, Callbacks callbacks) {
            this.request = request;
            this.url = url;
            this.callbacks = callbacks;
        }

        @Override
        protected void onPreExecute() {
            callbacks.preexecute(url);
        }

        /**
         * The whole body is read here, off the UI thread, so that the callers' one read of it
         * later does no I/O.
         */
        @Override
        protected Response doInBackground(Void... params) {
            try {
                Response response = client.newCall(request).execute();
                ResponseBody body = response.body();
                return response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
            } catch (IOException e) {
                Log.e("request failed", url, e);
                return null;
            }
        }

        /**
         * processResponse and postexecute run together, so a caller's field set in one is still
         * that request's when the other reads it, whatever other requests are under way.
         */
        @Override
        protected void onPostExecute(Response response) {
            if (response != null) {
                callbacks.processResponse(response, url);
                callbacks.postexecute(url, response);
            }
        }
    }
}
