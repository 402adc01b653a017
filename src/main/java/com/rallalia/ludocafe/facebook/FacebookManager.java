/*
 * Sets up the Facebook SDK and passes activity results on to its callback manager.
 */
package com.rallalia.ludocafe.facebook;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.rallalia.ludocafe.MainActivity;

public class FacebookManager {
    private CallbackManager callbackManager;

    /**
     * Until this runs, callbackManager is null and onActivityResult drops every result.
     */
    public void init() {
        FacebookSdk.sdkInitialize(MainActivity.getInstance().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
