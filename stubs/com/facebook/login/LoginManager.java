/*
 * Stand-in for Facebook sign-in (a sign-in service is not rebuilt). It signs nobody in by itself:
 * only a test hands the registered callback a sign-in and the me-request its profile.
 */
package com.facebook.login;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** A tap on the login button: nobody is signed in here, so the sign-in is cancelled. */
    public void logIn() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /** Only a test calls this: hands the registered callback a finished sign-in. */
    public void completeSignIn(LoginResult result) {
        callback.onSuccess(result);
    }

    public void logOut() {
        GraphRequest.setSignedInProfile(null);
    }
}
