package com.facebook;

import android.content.Intent;

/** Stand-in for the Facebook SDK's callback manager. No login was started, so no result is its own. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Never claims a result, unlike the SDK.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
