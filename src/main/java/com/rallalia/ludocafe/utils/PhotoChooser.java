/*
 * A photo pick in two steps. The permission result at PERMISSION_CODE opens the system picker, and
 * the picker's result comes back at PICK_CODE. Each outcome goes to the game as a pickPhoto
 * notice. Neither method keeps state, and both are reached through one shared instance.
 */
package com.rallalia.ludocafe.utils;

import android.app.Activity;
import android.content.Intent;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.ReturnMsgType;

public class PhotoChooser {
    public static final int PERMISSION_CODE = 10086;
    /**
     * Must differ from every other request code the activity hands out, because each handler
     * filters by code alone.
     */
    public static final int PICK_CODE = 10085;
    private static final PhotoChooser instance = new PhotoChooser();

    public static PhotoChooser getInstance() {
        return instance;
    }

    /** Granted, opens the image picker; denied, tells the game. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_CODE) return;
        if (Tools.isGranted(grantResults)) {
            MainActivity.getInstance().startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_CODE);
        } else {
            JavaBridge.sendNormal(ReturnMsgType.PICK_PHOTO, "granted", false);
        }
    }

    /** Sends the game the URI of the picked image. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one without a URI, sends nothing, so after a granted permission the
        // game hears nothing if the user backs out.
        if (requestCode != PICK_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        // Reports the picked image's URI as a string, next to granted true.
        JavaBridge.sendNormal(ReturnMsgType.PICK_PHOTO, "granted", true, "uri", data.getData().toString());
    }
}
