/*
 * Shows a web page in a fixed-size frameless dialog. show stores the URL, the pixel size and the
 * two orientations; onCreate applies the requested orientation; onCreateView builds the
 * WebViewLayout and wires close and download; onResume sizes the window; and onDismiss restores
 * the earlier orientation. show must run first, because the lifecycle methods read the fields it
 * sets.
 */
package com.dordadex.ui.menu;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.WebViewLayout;

/**
 * A page of the given pixel size in a WebViewLayout; its close closes the dialog. The activity
 * takes the given orientation while it shows and gets currentOri back on dismiss. The page's APK
 * links go to Downloader.
 */
public class PageDialog extends BaseDialogFragment {

    private String url;
    private int width;
    private int height;
    /**
     * Orientation restored on dismiss, while orientation is the one applied during display; both
     * are passed straight to setRequestedOrientation.
     */
    private int currentOri;
    private int orientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        // Applied in onCreate, before the view exists, so the activity can rotate before the page
        // is laid out.
        getActivity().setRequestedOrientation(orientation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebViewLayout webViewLayout = new WebViewLayout(getActivity());
        // The layout gets the same pixel size that onResume later gives the dialog window.
        webViewLayout.setSize(width, height);
        webViewLayout.setCloseSelfListener(new WebViewLayout.CloseSelfListener() {
            @Override
            public void close() {
                dismissAllowingStateLoss();
            }
        });
        WebView webView = webViewLayout.findViewById(CommonUtils.getWidgetRes("web_view"));
        // Exposes AndroidToJs to page scripts under the name MLAndroid; the page calls through it
        // to hand over an APK title and URL.
        webView.addJavascriptInterface(new AndroidToJs(webView, new AndroidToJs.Callback() {
            @Override
            public void call(final String title, final String url) {
                // Called on the page's bridge thread.
                webViewLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unregisters and registers again, so the receiver is bound to this
                        // dialog's current activity before the download starts.
                        Downloader downloader = Downloader.getInstance();
                        downloader.unregisterDownloadReceiver();
                        downloader.registerDownloadReceiver(getActivity());
                        downloader.setDownloadUrlAndTitle(url, title);
                        downloader.download(getActivity());
                    }
                });
            }
        }), "MLAndroid");
        webViewLayout.loadUrl(url);
        return webViewLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is sized in onResume because it exists only once the dialog is shown; a null
        // window leaves the default size.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(width, height);
        }
    }

    public void show(FragmentManager manager, String url, int width, int height, int currentOri, int orientation) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.currentOri = currentOri;
        this.orientation = orientation;
        // The framework show with a fixed tag adds the fragment; the fields set above are read
        // later, when it is created.
        show(manager, "PageDialog");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity returns null once the fragment is detached, and the orientation is then left
        // as it is.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(currentOri);
        }
    }
}
