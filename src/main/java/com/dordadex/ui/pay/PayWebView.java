/*
 * Shows a payment page in a bridged web view and answers its JavaScript requests for headers, a
 * signature and closing. getInstance returns one lazily created shared instance. Each initAndLoad
 * call inflates a fresh container, sizes the web view to the screen, registers three bridge
 * handlers and loads the page. Payment-app scheme links are handed to external apps through
 * ACTION_VIEW intents. The container is removed from rootView when tapped, when the page asks to
 * close, and after such a redirect. The progress dialog passed in is dismissed by whichever comes
 * first: the headers request or a full page load.
 */
package com.dordadex.ui.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dordadex.http.constant.Constant;
import com.dordadex.http.update.bean.AndroidQ;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.DeviceUtils;
import com.dordadex.utils.SPUtils;
import com.dordadex.utils.Utils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: The payment web page
 *
 */

public class PayWebView {

    /**
     * Replaced on each initAndLoad call. Nothing here adds it to rootView, so each removal checks
     * indexOfChild first and does nothing when it is not attached.
     */
    public View container;
    private String URL = "https://api.paysite.example/#/sponsor";
    /**
     * Every callback reads this through the instance, so handlers from an earlier page act on the
     * dialog passed to the latest call.
     */
    private ProgressDialog progressDialog;

    private final static String PAY_TYPE = "fs_type";
    private final static String PAY_ORDER = "fs_number";
    private final static String PAY_SIGN = "sign";

    public static PayWebView getInstance() {
        return PayWebViewHolder.instance;
    }

    /**
     * The holder class is loaded only on the first getInstance call, giving lazy creation of the
     * single instance that class initialization synchronizes.
     */
    private static class PayWebViewHolder {
        private static  PayWebView instance = new PayWebView();
    }

    private PayWebView () {
        super();
    }

    public void initAndLoad(final ViewGroup rootView, final String payOrder, final String productValue, final String productName, boolean isVisible, ProgressDialog progressDialog) {
        final Context context = rootView.getContext();
        this.progressDialog = progressDialog;
        container = LayoutInflater.from(context).inflate(CommonUtils.getLayoutRes("layout_pay_web_view"), null);
        // Tapping the container closes the page.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rootView.indexOfChild(container) != -1) {
                    rootView.removeView(container);
                }
            }
        });
        if (!isVisible) {
            container.setVisibility(View.INVISIBLE);
        }

        BridgeWebView webView = container.findViewById(CommonUtils.getWidgetRes("pay_web_view"));

        /* Size the web view from the screen */
        WindowManager windowsManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowsManager.getDefaultDisplay().getWidth();
        int screenHeight = windowsManager.getDefaultDisplay().getHeight();

        int webViewWidth;
        int webViewHeight;
        int ori = context.getResources().getConfiguration().orientation;  // Get screen direction

        // Portrait: width is 90% of the screen width and height is 90% of that width, e.g. 1080 px
        // wide gives 972 by 874. Landscape: height is 80% of the screen height and width is 1.2
        // times that height, e.g. 1080 px high gives 864 high and 1036 wide. The int casts
        // truncate.
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            webViewWidth = (int) (screenWidth * 0.9);
            webViewHeight = (int) (webViewWidth * 0.9);
        } else {
            webViewHeight = (int) (screenHeight * 0.8);
            webViewWidth = (int) (webViewHeight * 1.2);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(webViewWidth, webViewHeight);
        params.gravity = Gravity.CENTER;
        webView.setLayoutParams(params);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);    // 8M
        String appCachePath = context.getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // The page requests its headers. The reply is a JSON string with the auth token, the
        // device info and the three transaction values captured by this initAndLoad call.
        webView.registerHandler("getHeaders", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                /* token */
                String token = UserUtils.getAuth();
                /* device info */
                String androidIdentifier = SPUtils.getString(context, Constant.KEY_ANDROID_Q_DEVICE_HEADER);
                // Device identifier JSON stored in shared preferences is parsed back into AndroidQ
                // for the device info builder.
                AndroidQ androidQ = new Gson().fromJson(androidIdentifier, AndroidQ.class);
                String deviceInfo = DeviceUtils.getDeviceInfoJson(context, androidQ, null);

                deviceInfo = CommonUtils.toUnicode(deviceInfo, "UTF-8");
                deviceInfo = CommonUtils.toUnicode(deviceInfo, "UTF-8");

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("Authorization", token);
                jsonObject.addProperty("Header", deviceInfo);
                jsonObject.addProperty("TransactionNumber", payOrder);  // TRANSACTION NUMBER
                jsonObject.addProperty("TransactionValue", productValue);    // PRODUCT VALUE
                jsonObject.addProperty("TransactionName", productName); // PRODUCT NAME

                function.onCallBack(jsonObject.toString());

                // Answering this request also ends the loading indicator, even before the page
                // reports 100% progress.
                if (PayWebView.this.progressDialog != null && PayWebView.this.progressDialog.isShowing()) {
                    PayWebView.this.progressDialog.dismiss();
                }

            }
        });

        // Signs a payment: the page sends fs_type and fs_number and gets both back with a sign
        // field computed by Utils.encryptPaySign.
        webView.registerHandler("getSign", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    JsonObject jsonData = new JsonObject();
                    // TreeMap keeps its keys sorted, so the signed map iterates fs_number before
                    // fs_type regardless of insertion order.
                    TreeMap<String, String> treeMap = new TreeMap<>();

                    jsonData.addProperty(PAY_TYPE, jsonObject.getString(PAY_TYPE));
                    treeMap.put(PAY_TYPE, jsonObject.getString(PAY_TYPE));

                    jsonData.addProperty(PAY_ORDER, jsonObject.getString(PAY_ORDER));
                    treeMap.put(PAY_ORDER, jsonObject.getString(PAY_ORDER));

                    jsonData.addProperty(PAY_SIGN, Utils.encryptPaySign(treeMap));

                    function.onCallBack(jsonData.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Lets the page close itself by detaching the container.
        webView.registerHandler("closeTransactionPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (rootView.indexOfChild(container) != -1) {
                    rootView.removeView(container);
                }
            }
        });

        webView.loadUrl(URL);
        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Links with an "alipays:" or "alipay" prefix open an external app, and returning
                // true stops the web view from loading them. The container is removed only when
                // the launch succeeds; otherwise it stays open and a toast is shown.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) { // Alipay
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        // Activity contexts are locked to portrait before control leaves for the
                        // external app.
                        if (context instanceof Activity) {
                            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        CommonUtils.showToast(context, "支付宝支付跳转中，请稍候");
                        if (rootView.indexOfChild(container) != -1) {
                            rootView.removeView(container);
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(context, "未安装支付宝，请安装后尝试支付");
                    }

                    return true;
                } else if (url.startsWith("weixin:")) { // WECHAT
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);

                        CommonUtils.showToast(context, "微信支付跳转中，请稍候");
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(context, "未安装微信，请安装后尝试支付");
                    }
                    if (rootView.indexOfChild(container) != -1) {
                        rootView.removeView(container);
                    }
                    return true;
                }

                // Any other URL falls through to BridgeWebViewClient's own handling.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A full load also dismisses the progress dialog, which covers pages that never
                // request headers.
                if (newProgress == 100) {
                    if (PayWebView.this.progressDialog != null && PayWebView.this.progressDialog.isShowing()) {
                        PayWebView.this.progressDialog.dismiss();
                    }
                }
            }
        });
    }

}
