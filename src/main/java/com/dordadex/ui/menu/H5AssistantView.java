/*
 * A frame layout that inflates dialog_h5_assistant and hosts a WebView, a progress bar and an
 * error panel. It registers an AndroidToJs bridge under the name "MLAndroid", so the page can
 * request menu actions. These actions either open SdkUserCenterActivity on a chosen screen or run
 * a logout-then-login flow. The progress callback switches between the spinner and the page, while
 * a load error sets loadFailed and shows the retry panel. Callers load pages through loadUrl,
 * which clears that flag.
 */
package com.dordadex.ui.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cybefen.clustersdk.R;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.ui.activity.SdkUserCenterActivity;
import com.dordadex.ui.usercenter.UserCenterDialog;
import com.dordadex.user.UserUtils;
import com.dordadex.view.floatview.FloatPopup;

public class H5AssistantView extends FrameLayout {

    private WebView webView;
    private ProgressBar pb;
    private LinearLayout errorLayout;
    private Button freshBtn;
    // Set when a load fails; the progress callback then leaves the error panel up.
    private boolean loadFailed;

    public H5AssistantView(Context context) {
        this(context, null);
    }

    public H5AssistantView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public H5AssistantView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The ids found below must exist in this layout, or the later setup calls fail on null
        // views.
        LayoutInflater.from(context).inflate(R.layout.dialog_h5_assistant, this);
        webView = findViewById(R.id.wv);
        pb = findViewById(R.id.pb);
        errorLayout = findViewById(R.id.error_layout);
        freshBtn = findViewById(R.id.fresh_btn);
        initView(context);
    }

    public void initView(final Context context) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // AndroidToJs posts each menu call to the main thread, so this listener can start
        // activities and change views directly.
        webView.addJavascriptInterface(new AndroidToJs(webView, new AndroidToJs.OnMenuClickListener() {
            @Override
            public void onClick(Menu menu) {

                Intent intent = new Intent(context, SdkUserCenterActivity.class);
                switch (menu) {
                    case SWITCH_ACCOUNT:
                        // Order matters: the assistant is hidden and the login state cleared
                        // before the SDK logs out and starts the login flow again.
                        FloatPopup.getInstance().hideH5Assistant();
                        UserUtils.clearLoginOkState();
                        DordaDexEngine.getEngineInstance().sdkLogoutInternal();
                        DordaDexEngine.getEngineInstance().startLoginStep();

                        break;
                    case BIND_PHONE:
                        // Each remaining case opens the user center activity with a different
                        // KEY_LOAD value that picks its screen.
                        intent.putExtra(UserCenterDialog.KEY_LOAD, UserCenterDialog.LOAD_BIND_PHONE);
                        context.startActivity(intent);
                        break;
                    case MODIFY_PHONE:
                        intent.putExtra(UserCenterDialog.KEY_LOAD, UserCenterDialog.LOAD_MODIFY_PHONE);
                        context.startActivity(intent);
                        break;
                    case MODIFY_PWD:
                        intent.putExtra(UserCenterDialog.KEY_LOAD, UserCenterDialog.LOAD_MODIFY_PWD);
                        context.startActivity(intent);
                        break;
                    case IDENTIFY:
                        intent.putExtra(UserCenterDialog.KEY_LOAD, UserCenterDialog.LOAD_IDENTIFY);
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        }), "MLAndroid");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // While a load has failed, progress events must not hide the error panel.
                if (loadFailed) {
                    return;
                }
                errorLayout.setVisibility(GONE);
                // Progress strictly between 0 and 100 shows the spinner, 100 shows the page, and 0
                // leaves visibility unchanged.
                if (newProgress > 0 && newProgress < 100) {
                    webView.setVisibility(GONE);
                    pb.setVisibility(VISIBLE);
                } else if (newProgress == 100) {
                    webView.setVisibility(VISIBLE);
                    pb.setVisibility(GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The flag stays set until the retry button or loadUrl clears it; the click
                // listener is reassigned on every error.
                loadFailed = true;
                webView.setVisibility(GONE);
                pb.setVisibility(GONE);
                errorLayout.setVisibility(VISIBLE);

                freshBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadFailed = false;
                        webView.reload();
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle a null URL itself.
                if (url == null) {
                    return false;
                }
                try {
                    // Links that are not http or https, such as "tel:" or "mailto:", go to the
                    // system; if no app handles them, a toast appears, and the load is blocked
                    // either way.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    if (e instanceof ActivityNotFoundException) {
                        Toast.makeText(webView.getContext(),
                                "当前关注唤起失败，请直接搜索公众号名称，或扫描二维码关注", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // http and https links load in this same view rather than an external browser.
                view.loadUrl(url);
                return true;
            }
        });
    }

    public void loadUrl(String url) {
        // Clearing the flag lets progress events control visibility again for the new page.
        loadFailed = false;
        webView.loadUrl(url);
    }
}
