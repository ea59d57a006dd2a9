/*
 * Bridges JavaScript running in a WebView to native code. Methods marked @JavascriptInterface are
 * called from the page, and most of them post their work to the main thread before notifying an
 * OnMenuClickListener or FloatPopup. apkDownloadFunction instead hands an APK title and link to a
 * Callback. getAideInfoFunction gathers the token, device headers and platform ids and sends them
 * back to the page through callJsMethod. The constructor used decides which listener exists and
 * whether a WebView is known, and the two methods that need the WebView return early when it is
 * absent.
 */
package com.dordadex.ui.menu;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.cybefen.clustersdk.DataManager;
import com.dordadex.http.constant.Constant;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.update.Convert;
import com.dordadex.http.update.bean.AndroidQ;
import com.dordadex.http.update.bean.PlatformId;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.DeviceUtils;
import com.dordadex.utils.SPUtils;
import com.dordadex.view.floatview.FloatPopup;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidToJs {

    private static final String TAG = "AndroidToJs";

    /**
     * Used only by apkDownloadFunction; clickListener is used only by the menu methods, so each
     * instance normally serves one of the two roles.
     */
    private Callback callback;
    private Handler mainHandler;
    /**
     * Held weakly so the bridge does not keep a destroyed WebView alive; it stays null when the
     * Callback-only constructor is used.
     */
    private WeakReference<WebView> webViewWeakReference;
    private OnMenuClickListener clickListener;

    public AndroidToJs(WebView webView, Callback callback) {
        this.callback = callback;
        this.webViewWeakReference = new WeakReference<>(webView);
        initMainHandler();
    }

    public AndroidToJs(WebView webView, OnMenuClickListener clickListener) {
        this.clickListener = clickListener;
        this.webViewWeakReference = new WeakReference<>(webView);
        initMainHandler();
    }

    public AndroidToJs(Callback callback) {
        this.callback = callback;
        initMainHandler();
    }

    private void initMainHandler() {
        // Methods called from JavaScript run on a WebView background thread, so any view or UI
        // work must be posted to this main-looper handler.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public void apkDownloadFunction(String result) {
        // The page passes a JSON string; only a link whose text ends exactly in ".apk" is
        // forwarded, so for example "a.apk?v=2" is ignored. The callback runs on the bridge
        // thread, not the main thread.
        DownloadApk downloadApk = Convert.fromJson(result, DownloadApk.class);
        String url = downloadApk.getDownload_url();
        String title = downloadApk.getTitle();
        if (url.endsWith(".apk")) {
            callback.call(title, url);
        }
    }


    /**
     * 切换账号
     */
    @JavascriptInterface
    public void switchAccount() {
        // Posting moves the listener call to the main thread; with no listener set, the posted
        // task does nothing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onClick(Menu.SWITCH_ACCOUNT);
                }
            }
        });
    }

    /**
     * 绑定手机
     */
    @JavascriptInterface
    public void bindPhone() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onClick(Menu.BIND_PHONE);
                }
            }
        });
    }

    /**
     * 修改手机
     */
    @JavascriptInterface
    public void modifyPhone() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onClick(Menu.MODIFY_PHONE);
                }
            }
        });
    }

    /**
     * 修改密码
     */
    @JavascriptInterface
    public void modifyPwd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onClick(Menu.MODIFY_PWD);
                }
            }
        });
    }

    /**
     * 身份认证
     */
    @JavascriptInterface
    public void identify() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onClick(Menu.IDENTIFY);
                }
            }
        });
    }

    /**
     * 关闭助手
     */
    @JavascriptInterface
    public void closeH5Assistant() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FloatPopup.getInstance().hideH5Assistant();
            }
        });
    }

    /**
     * H5助手中的查看更多跳转链接
     */
    @JavascriptInterface
    public void viewDetail(String url) {
        //获取token
        final String token = DataManager.getInstance().platformToken.getPlatformToken();
        // The token goes only to the SDK's own H5 host; a link elsewhere opens without it.
        final String detailUrl = Uri.parse(HttpConstants.H5_HOST).getHost().equals(Uri.parse(url).getHost())
                ? url + "&token=" + token.replace("Bearer ", "") : url;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webViewWeakReference == null) {
                    return;
                }

                WebView webView = webViewWeakReference.get();

                if (webView == null) {
                    return;
                }
                FloatPopup.getInstance().showWebView(FloatPopup.PORTRAIT, 90, 90, detailUrl);
            }
        });
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public void getAideInfoFunction() {
        // The WebView is needed both for a Context and as the target of the reply, so without it
        // the page gets no answer.
        if (webViewWeakReference == null)
            return;

        WebView webView = webViewWeakReference.get();

        if (webView == null)
            return;
        //获取设备信息
        String token = DataManager.getInstance().platformToken.getPlatformToken();
        Context context = webView.getContext();
        // The device header JSON cached in SharedPreferences is parsed into AndroidQ, merged into
        // the device-info JSON, and then passed through CommonUtils.toUnicode with utf-8.
        String strHeader = SPUtils.getString(context, Constant.KEY_ANDROID_Q_DEVICE_HEADER);
        AndroidQ androidQ = new Gson().fromJson(strHeader, AndroidQ.class);
        String headersInfo = CommonUtils.toUnicode(DeviceUtils.getDeviceInfoJson(context, androidQ, null), "utf-8");

        PlatformId platformId = DataManager.getInstance().platformId;
        // Without platform ids the method logs and stops, and setAideInfoFunction is never called
        // on the page.
        if (platformId == null) {
            Log.e(TAG, "platformId is null");
            return;
        }
        String zoneSlug = platformId.getPlatform_zone_id();

        String gameSlug = platformId.getPlatform_game_id();
        JSONObject obj = new JSONObject();
        // A failed put is only logged, and the object built so far is still sent.
        try {
            obj.put("token", token);
            obj.put("headers_info", headersInfo);
            obj.put("zone_slug", zoneSlug);
            obj.put("game_slug", gameSlug);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is a call to the page function setAideInfoFunction, with the JSON text as its
        // argument.
        callJsMethod(webView, "setAideInfoFunction", obj.toString());
    }

    /**
     * param is inserted without quotes, so it must already be a valid JavaScript expression. For
     * example, method "f" with param {"a":1} gives "javascript:f({"a":1})". From KitKat on,
     * evaluateJavascript is used and its result is ignored; earlier versions load the script as a
     * URL.
     */
    public void callJsMethod(final WebView webView, final String method, final String param) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String callJs = String.format("javascript:%s(%s)", method, param);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(callJs, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                } else {
                    webView.loadUrl(callJs);
                }
            }
        });
    }


    /**
     * 类似回调
     */
    public interface Callback {
        /**
         * Receives the title and the ".apk" link chosen in the page.
         */
        void call(String title, String url);
    }

    public interface OnMenuClickListener {
        /**
         * Called on the main thread with the menu action the page requested.
         */
        void onClick(Menu menu);
    }
}
