/*
 * Stand-in for Facebook sign-in (a sign-in service is not rebuilt). It signs nobody in by itself:
 * only a test hands the registered callback a sign-in and the me-request its profile.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
