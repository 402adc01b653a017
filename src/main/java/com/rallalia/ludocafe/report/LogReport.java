/*
 * Keeps the PackageType given to init and prints it in every log line.
 */
package com.rallalia.ludocafe.report;

import android.util.Log;

import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.PackageType;

import java.util.Map;

/** The reporter that the app ships: each event and charge goes to the Android log. */
public class LogReport implements IReport {
    private static final String TAG = LogType.TAG.getTypeValue();
    /**
     * Null until init runs; any report made before then prints "null" in its place.
     */
    private PackageType type;

    @Override
    public void init(MainActivity activity, PackageType type) {
        this.type = type;
    }

    @Override
    public void reportEvent(String eventType, Map<String, Object> params) {
        // Example: after init with JF2GooglePlay, reportEvent("login", {a=1}) logs "report
        // JF2GooglePlay login {a=1}".
        Log.i(TAG, "report " + type + " " + eventType + " " + params);
    }

    @Override
    public void onEventCharge(String orderId, float amount, String userId) {
        Log.i(TAG, "charge " + type + " " + orderId + " " + amount + " " + userId);
    }
}
