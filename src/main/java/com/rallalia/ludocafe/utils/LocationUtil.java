/*
 * Answers permission request 30000 with exactly one location notice, whether the permission was
 * granted or not.
 */
package com.rallalia.ludocafe.utils;

import android.location.Location;
import android.location.LocationManager;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.ReturnMsgType;

public class LocationUtil {
    public static final int PERMISSION_CODE = 30000;

    /** Granted, sends the game the last known location (none when unknown); denied, tells the game. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_CODE) return;
        boolean granted = Tools.isGranted(grantResults);
        Location location = null;
        if (granted) {
            LocationManager manager = MainActivity.getInstance().getSystemService(LocationManager.class);
            // Only the network provider's cached fix is read and no fresh location is requested. A
            // device with nothing cached therefore reports granted true with no coordinates.
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // Null coordinates drop out of data, so a denial sends just
        // {"msgType":"location","granted":false}.
        JavaBridge.sendNormal(ReturnMsgType.LOCATION, "granted", granted,
                "latitude", location == null ? null : location.getLatitude(),
                "longitude", location == null ? null : location.getLongitude());
    }
}
