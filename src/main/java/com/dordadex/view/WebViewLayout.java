/*
 * A FrameLayout that inflates a web page panel with a close image and a loading overlay,
 * configures its WebView for scripts, DOM storage and app cache, and spins a loading image while a
 * page loads. Callers load a page with loadUrl, size the content area with setSize, and register a
 * CloseSelfListener, which is called when either the close image or the content container is
 * tapped.
 */
package com.dordadex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dordadex.utils.CommonUtils;

public class WebViewLayout extends FrameLayout {
    private WebView webView;
    private ImageView closeIv;
    private RelativeLayout contentLl;
    private CloseSelfListener listener;
    private Animation animation;

    public WebViewLayout(Context context) {
        this(context, null);
    }

    public WebViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout, so the findViewById lookups below must
        // come after this call.
        LayoutInflater.from(context).inflate(CommonUtils.getLayoutRes("layout_web_view"), this);

        contentLl = findViewById(CommonUtils.getWidgetRes("ll_content"));
        webView = findViewById(CommonUtils.getWidgetRes("web_view"));
        closeIv = findViewById(CommonUtils.getWidgetRes("iv_close"));
        // Both close clicks do nothing until setCloseSelfListener has supplied a listener.
        closeIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.close();
                }
            }
        });
        contentLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.close();
                }
            }
        });

        //加载动画相关
        final LinearLayout loadingLl = findViewById(CommonUtils.getWidgetRes("ll_loading"));
        final ImageView loadingIv = findViewById(CommonUtils.getWidgetRes("iv_loading"));
        // Loaded once and reused; it is restarted on every in-progress callback below.
        animation = AnimationUtils.loadAnimation(context, CommonUtils.getAnimRes("lodingimg_animation"));
        animation.setInterpolator(new LinearInterpolator());


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 8 MB of app cache, stored under the app's cache directory.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // Without an onCreateWindow handler, links and scripts that open a new window load here.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress strictly between 0 and 100 shows the overlay and spins the icon, while
                // 0 or 100 hide it, so 35 shows the spinner and 100 clears it.
                if (newProgress < 100 && newProgress > 0) {
                    loadingIv.startAnimation(animation);
                    loadingLl.setVisibility(View.VISIBLE);
                } else {
                    loadingIv.clearAnimation();
                    loadingLl.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 加载URL
     * @param url
     */
    public void loadUrl(String url){
        // Progress callbacks from this load drive the loading overlay set up in the constructor.
        webView.loadUrl(url);
    }

    public void setSize(int width,int height){
        // The values are written into the existing params object, and the cast throws
        // ClassCastException unless contentLl's params are FrameLayout.LayoutParams.
        LayoutParams lp = (LayoutParams) contentLl.getLayoutParams();
        lp.width = width;
        lp.height = height;
    }

    public interface CloseSelfListener{
        void close();
    }

    public void setCloseSelfListener(CloseSelfListener listener){
        this.listener = listener;
    }
}
