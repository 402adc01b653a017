/*
 * Turns the result of permission request 7777 into an installPermission notice that says whether
 * the first permission was granted.
 */
package com.rallalia.ludocafe.msg;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.enums.ReturnMsgType;
import com.rallalia.ludocafe.utils.Tools;

public class CSharpGetInstallPermissionHandler {
    /**
     * Sends the same notice type as ApkUpdateUtil.onActivityResult, so the game receives one kind
     * of answer from both paths.
     */
    public static final int PERMISSION_CODE = 7777;

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_CODE) return;
        JavaBridge.sendNormal(ReturnMsgType.INSTALL_PERMISSION, "granted", Tools.isGranted(grantResults));
    }
}
