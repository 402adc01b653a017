package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's entry: it keeps the application context and reaches no service. */
public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context;
    }
}
