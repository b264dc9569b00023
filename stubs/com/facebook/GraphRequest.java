/*
 * Stand-in for Facebook sign-in (a sign-in service is not rebuilt). It signs nobody in by itself:
 * only a test hands the registered callback a sign-in and the me-request its profile.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    private static JSONObject signedInProfile;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    /** Only a test calls this: the profile that the next me-request answers with. */
    public static void setSignedInProfile(JSONObject profile) {
        signedInProfile = profile;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
    }

    /** Answers on the main thread with the profile, or, as a failed request does, with none. */
    public void executeAsync() {
        final JSONObject profile = signedInProfile;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(profile, new GraphResponse());
            }
        });
    }
}
