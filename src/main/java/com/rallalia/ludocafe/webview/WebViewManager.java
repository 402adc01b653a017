/*
 * One shared holder of a WebView that passes onResume on when a view is present; webView is never
 * assigned in this class.
 */
package com.rallalia.ludocafe.webview;

import android.webkit.WebView;

public class WebViewManager {
    private static final WebViewManager instance = new WebViewManager();
    private WebView webView;

    public static WebViewManager getInstance() {
        return instance;
    }

    public void onResume() {
        if (webView != null) webView.onResume();
    }
}
