/*
 * Stand-in for Facebook sign-in (a sign-in service is not rebuilt). It signs nobody in by itself:
 * only a test hands the registered callback a sign-in and the me-request its profile.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
