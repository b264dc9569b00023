package com.brarobex.strike.networking;

import okhttp3.Response;

/**
 * What a screen hears of its requests: preexecute before the call, processResponse on the
 * background thread with the reply (its body can be read once), postexecute on the UI thread after.
 */
public interface Callbacks {
    void preexecute(String url);

    void processResponse(Response response, String url);

    void postexecute(String url, Response response);

    String preparePostData(String url, String data);
}
