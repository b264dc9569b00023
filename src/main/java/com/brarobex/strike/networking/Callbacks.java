package com.brarobex.strike.networking;

import okhttp3.Response;

/**
 * What a screen hears of its requests: preexecute before the call; then, on the UI thread once the
 * reply is in, processResponse (its body can be read once) and right after it postexecute.
 */
public interface Callbacks {
    void preexecute(String url);

    void processResponse(Response response, String url);

    void postexecute(String url, Response response);

    String preparePostData(String url, String data);
}
