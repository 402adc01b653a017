/*
 * Blocking HTTP helpers for talking to the game's server. httpGet does network I/O, which Android
 * forbids on the main thread.
 */
package com.rallalia.ludocafe.utils;

import com.rallalia.ludocafe.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {
    public static String getEncodeValue(String value) throws IOException {
        // Form-style encoding, so a space becomes "+" and not "%20".
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * GETs the game's interface URL plus path and returns the body. The system property
     * interfaceUrl, when set, takes the place of that URL.
     */
    public static String httpGet(String path) throws IOException {
        // The tests set interfaceUrl to a loopback server's url to redirect every call. path is
        // appended as it is, so it must bring any separator the base needs.
        String base = System.getProperty("interfaceUrl", MainActivity.getInstance().INTERFACE_URL());
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200, other 2xx codes included, becomes an IOException that
            // names the code and the path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reading stops at end of stream. The body is decoded as UTF-8 whatever charset
                // the response declares.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // Runs even when the status check throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
