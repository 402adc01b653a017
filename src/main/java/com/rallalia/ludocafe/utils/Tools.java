/*
 * Device helpers used across the app: advertising id, MAC address, small text files in the app's
 * external files folder, the store page, and permission-result checks. Several of them need
 * MainActivity.getInstance() to be set already.
 */
package com.rallalia.ludocafe.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.rallalia.ludocafe.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Tools {
    /**
     * Starts as "" and changes only when the background fetch succeeds. It is volatile so that
     * callers of GetDeviceID see the value the fetching thread writes.
     */
    private static volatile String gaId = "";

    /** Fetches the advertising id off the main thread; GetDeviceID gives it once known. */
    public static void getGaID(final Context context) {
        // AdvertisingIdClient blocks and must not run on the main thread, hence the plain thread.
        // A failure is printed and leaves the previous value in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    gaId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String GetDeviceID() {
        return gaId;
    }

    public static String getMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns whatever WifiManager reports for the current connection.
        return wifi.getConnectionInfo().getMacAddress();
    }

    private static File sdcardFile(String name) {
        // getExternalFilesDir(null) is the app's root external files folder; for example,
        // EgPlatform.txt in GooglePlayTest is read from there.
        return new File(MainActivity.getInstance().getExternalFilesDir(null), name);
    }

    /** The text of that file in the app's external files folder, null when there is none. */
    public static String readSdcard(String name) throws IOException {
        File file = sdcardFile(name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    public static void writeSdcard(String name, String text) throws IOException {
        // Replaces any existing content of the file.
        Files.write(sdcardFile(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the app's page in the store. */
    public static void jumpToMarket() {
        MainActivity activity = MainActivity.getInstance();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static boolean isGranted(int[] grantResults) {
        // Only the first result counts. An empty array, which Android passes when a request is
        // interrupted, counts as denied.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
