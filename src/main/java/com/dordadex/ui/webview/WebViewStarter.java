package com.dordadex.ui.webview;

import android.app.Application;
import android.content.Intent;

import com.dordadex.engine.DordaDexEngine;
import com.dordadex.ui.activity.ActiveCenterActivity;
import com.dordadex.view.floatview.FloatPopup;

/**
 * Opens a page with the user's token, either in ActiveCenterActivity or as a floating PageDialog.
 * displayType 1 is landscape and 2 portrait; width and height are percentages of the screen.
 */
public class WebViewStarter {

    private WebViewStarter() {
    }

    private static class Singleton {
        private static final WebViewStarter instance = new WebViewStarter();
    }

    public static WebViewStarter getInstance() {
        return Singleton.instance;
    }

    public void startWebViewActivity(String url, String token, int displayType) {
        Application application = DordaDexEngine.getEngineInstance().getMyapplication();
        Intent intent = new Intent(application, ActiveCenterActivity.class);
        // The application context has no task of its own, so starting an activity from it needs a
        // new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ActiveCenterActivity.KEY_URL, withToken(url, token));
        intent.putExtra(ActiveCenterActivity.KEY_DISPLAY_TYPE, displayType);
        application.startActivity(intent);
    }

    public void startFloatWebView(String url, String token, int displayType, String width, String height) {
        // width and height must be decimal integer strings; anything else throws
        // NumberFormatException before the popup is shown.
        FloatPopup.getInstance().showWebView(displayType, Integer.parseInt(width), Integer.parseInt(height),
                withToken(url, token));
    }

    /**
     * Adds the token as a query parameter ("?" or "&" as the url needs), without its "Bearer " scheme.
     */
    private static String withToken(String url, String token) {
        // Example: "h/p?a=1" with "Bearer abc" gives "h/p?a=1&token=abc". A null token gives
        // "token=" with an empty value.
        return url + (url.contains("?") ? "&" : "?") + "token=" + (token == null ? "" : token.replace("Bearer ", ""));
    }
}
