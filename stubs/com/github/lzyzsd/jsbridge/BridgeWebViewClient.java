/*
 * REPLACEMENT doing the real work (JsBridge is not served): the client of a BridgeWebView; when a
 * page has loaded it injects the page side of the bridge (WebViewJavascriptBridge.callHandler).
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private static final String PAGE_SIDE = "if(!window.WebViewJavascriptBridge){var n=0,cbs={};"
            + "window.JsBridge_onCallBack=function(id,a){var f=cbs[id];delete cbs[id];if(f)f(a);};"
            + "window.WebViewJavascriptBridge={callHandler:function(name,data,f){var id=String(++n);cbs[id]=f;"
            + "JsBridge.callHandler(name,typeof data==='string'?data:JSON.stringify(data),id);}};}";
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.evaluateJavascript(PAGE_SIDE, null);
    }
}
