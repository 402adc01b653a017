package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's entry: its initialisation reaches no service. */
public final class FacebookSdk {
    /**
     * Empty, unlike the SDK's initialisation.
     */
    public static void sdkInitialize(Context context) {
    }
}
