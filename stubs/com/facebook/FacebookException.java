/*
 * Stand-in for Facebook sign-in (a sign-in service is not rebuilt). It signs nobody in by itself:
 * only a test hands the registered callback a sign-in and the me-request its profile.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
