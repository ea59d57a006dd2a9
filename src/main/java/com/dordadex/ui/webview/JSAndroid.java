package com.dordadex.ui.webview;

import android.webkit.JavascriptInterface;

import com.dordadex.ui.activity.WebActivity;

/**
 * Bridge "Android" of WebActivity's pages: lets a page open the upload chooser.
 */
public class JSAndroid {

    private final WebActivity activity;

    public JSAndroid(WebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void showOptions() {
        // JavaScript calls arrive on a WebView background thread, so the chooser is shown from the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showOptions();
            }
        });
    }
}
