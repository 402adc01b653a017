/*
 * Creates the app's notification channel and passes the data of a tapped notification on to the
 * game.
 */
package com.rallalia.ludocafe.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import com.rallalia.dominocafe.R;
import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.ReturnMsgType;

public class NotificationUtil {
    /**
     * Notifications must be posted to this channel id; the channel is named after the app_name
     * string.
     */
    public static final String CHANNEL_ID = "game";
    /** The extra of MainActivity's intent that holds the data of the notification that opened it. */
    public static final String EXTRA_NOTIFY_DATA = "notifyData";

    public static void initMessage() {
        MainActivity activity = MainActivity.getInstance();
        // Creating a channel whose id already exists does not add a second one, so this may run on
        // every launch.
        activity.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, activity.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }

    /** Sends the game the tapped notification's data once, then takes it off the intent. */
    public static void checkNotificationClick() {
        Intent intent = MainActivity.getInstance().getIntent();
        String data = intent.getStringExtra(EXTRA_NOTIFY_DATA);
        // No extra means the activity was not opened from a notification, or that tap was already
        // reported.
        if (data == null) return;
        intent.removeExtra(EXTRA_NOTIFY_DATA);
        JavaBridge.sendNormal(ReturnMsgType.NOTIFICATION_CLICK, "data", data);
    }
}
