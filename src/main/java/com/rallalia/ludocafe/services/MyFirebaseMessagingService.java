/*
 * Not a service subclass here: one static helper that clears notifications through MainActivity's
 * instance.
 */
package com.rallalia.ludocafe.services;

import android.app.NotificationManager;

import com.rallalia.ludocafe.MainActivity;

public class MyFirebaseMessagingService {
    /** Cancels the app's shown notifications. */
    public static void cleanMsgNotify() {
        MainActivity.getInstance().getSystemService(NotificationManager.class).cancelAll();
    }
}
