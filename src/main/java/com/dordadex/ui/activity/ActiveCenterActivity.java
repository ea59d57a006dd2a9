package com.dordadex.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.dordadex.http.constant.HttpConstants;
import com.dordadex.view.WebViewLayout;
import com.dordadex.view.floatview.FloatPopup;

/**
 * The SDK's full-screen web page: the url it is given, in the display type's orientation, or the
 * H5 home when started without one. The close button finishes it.
 */
public class ActiveCenterActivity extends Activity {

    public static final String KEY_URL = "url";
    public static final String KEY_DISPLAY_TYPE = "display_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0. Values other than LANDSCAPE and PORTRAIT request no
        // orientation.
        int displayType = getIntent().getIntExtra(KEY_DISPLAY_TYPE, 0);
        if (displayType == FloatPopup.LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (displayType == FloatPopup.PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        WebViewLayout webViewLayout = new WebViewLayout(this);
        webViewLayout.setCloseSelfListener(new WebViewLayout.CloseSelfListener() {
            @Override
            public void close() {
                finish();
            }
        });
        setContentView(webViewLayout);
        String url = getIntent().getStringExtra(KEY_URL);
        // A null url, like a missing extra, loads H5_HOST.
        webViewLayout.loadUrl(url == null ? HttpConstants.H5_HOST : url);
    }
}
