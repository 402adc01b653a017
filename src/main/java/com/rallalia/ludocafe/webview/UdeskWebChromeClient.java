/*
 * Connects a web page's file input to the system chooser. onShowFileChooser stores the WebView's
 * callback and starts the chooser; onActivityResult must then be called with that result so that
 * the callback is answered once.
 */
package com.rallalia.ludocafe.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rallalia.ludocafe.MainActivity;

/** The support page's chrome client: it answers the page's file requests with a chooser. */
public class UdeskWebChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_CODE = 10088;
    private final MainActivity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public UdeskWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A new request replaces any earlier callback that is still waiting.
        filePathCallback = callback;
        Intent content = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        activity.startActivityForResult(Intent.createChooser(content, null), FILE_CHOOSER_CODE);
        // Returning true tells WebView that this client will answer the callback.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_CODE || filePathCallback == null) return;
        Uri chosen = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        // Null tells WebView that nothing was chosen, which it needs so that the input can be used
        // again.
        filePathCallback.onReceiveValue(chosen == null ? null : new Uri[]{chosen});
        // Cleared so that a repeated result for the same code cannot answer a callback that was
        // already used.
        filePathCallback = null;
    }
}
