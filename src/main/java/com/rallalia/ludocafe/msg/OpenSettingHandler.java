/*
 * Handles the outcome of one permission request, picked out by its code. Tools.isGranted decides
 * from the first result only.
 */
package com.rallalia.ludocafe.msg;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.ReturnMsgType;
import com.rallalia.ludocafe.utils.Tools;

public class OpenSettingHandler {
    public static final int PERMISSION_CODE = 10087;

    /** Denied, opens the app's settings screen; granted, tells the game. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_CODE) return;
        if (Tools.isGranted(grantResults)) {
            JavaBridge.sendNormal(ReturnMsgType.OPEN_SETTING, "granted", true);
        } else {
            MainActivity activity = MainActivity.getInstance();
            // On denial the game gets no notice here. The package URI built from the app's own
            // package name is what points the details screen at this app.
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }
}
