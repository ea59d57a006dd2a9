/*
 * REPLACEMENT doing the real work (JsBridge is not served): a WebView whose handlers, registered
 * by name, are called from the page through the JavaScript interface "JsBridge":
 * JsBridge.callHandler(name, data, callbackId). The handler runs on the main thread and its answer
 * is evaluated back into the page as JsBridge_onCallBack(callbackId, answer). BridgeWebViewClient
 * also injects WebViewJavascriptBridge.callHandler(name, data, function(answer){...}) over this.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new ConcurrentHashMap<>();

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new JsInterface(), "JsBridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** The object the page sees as window.JsBridge. */
    public class JsInterface {
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    // An unknown handler name gets no answer, so the page's callback never runs;
                    // JsBridge would pass the call to its default handler.
                    if (handler != null) {
                        handler.handler(data, new CallBackFunction() {
                            @Override
                            public void onCallBack(String answer) {
                                evaluateJavascript("window.JsBridge_onCallBack && JsBridge_onCallBack("
                                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")", null);
                            }
                        });
                    }
                }
            });
        }
    }
}
