/*
 * Forwards the WebView's file-upload requests to one OpenFileChooserCallBack, given at
 * construction. That callback picks the files and answers the page through the ValueCallback it
 * receives.
 */
package com.dordadex.ui.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's file-chooser requests to OpenFileChooserCallBack: the hidden openFileChooser
 * of old WebViews and onShowFileChooser from Android 5 on.
 */
public class ReWebChomeClient extends WebChromeClient {

    private final OpenFileChooserCallBack callBack;

    public ReWebChomeClient(OpenFileChooserCallBack callBack) {
        this.callBack = callBack;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        callBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells WebView that the callback will answer filePathCallback later.
        // WebView then expects exactly one onReceiveValue call, with null when the user cancels.
        return callBack.openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams);
    }

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                WebChromeClient.FileChooserParams fileChooserParams);
    }
}
