/*
 * Housekeeping for in-app updates. It clears leftover downloaded packages and, when the
 * install-sources settings screen returns, reports whether the app may now install packages.
 */
package com.rallalia.ludocafe.utils;

import android.content.Intent;
import android.os.Environment;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.ReturnMsgType;

import java.io.File;

public class ApkUpdateUtil {
    /** The request code of the install-unknown-apps settings screen. */
    public static final int INSTALL_SETTINGS_CODE = 7778;

    /** Deletes the update .apk files left in the app's download folder. */
    public static void checkOldApkFiles() {
        // Scans only the top level of the downloads folder. Files are matched by the ".apk" suffix
        // case-sensitively, and the result of delete is ignored.
        File[] files = MainActivity.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.getName().endsWith(".apk")) file.delete();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != INSTALL_SETTINGS_CODE) return;
        // The result code is ignored and the permission is read fresh from PackageManager, so
        // backing out of the screen still reports the current state.
        boolean allowed = MainActivity.getInstance().getPackageManager().canRequestPackageInstalls();
        JavaBridge.sendNormal(ReturnMsgType.INSTALL_PERMISSION, "granted", allowed);
    }
}
