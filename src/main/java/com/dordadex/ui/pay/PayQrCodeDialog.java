/*
 * Shows a frameless dialog that the user cannot cancel, holding a web view that loads a remote
 * QR-generation page with the payment string appended to its URL. onCreate reads the string from
 * the fragment arguments. onCreateView then inflates the layout, and initView wires the back
 * button and loads the page.
 */
package com.dordadex.ui.pay;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.utils.CommonUtils;

/**
 * Function: Pay qr code dialog
 *
 */

public class PayQrCodeDialog extends BaseDialogFragment {

    /**
     * Base URL. initView appends the encoded payment string directly after the trailing "url="
     * parameter.
     */
    private static final String REQUEST_URL = "https://h5.paysite.example/#/qr_generate?url=";

    private View rootView;
    private String qrStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        setCancelable(false);

        Bundle bundle = getArguments();
        // Expects arguments that carry PayObtainDialog.KEY_QR_STR; the value read here replaces
        // the empty default.
        qrStr = bundle.getString(PayObtainDialog.KEY_QR_STR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(CommonUtils.getLayoutRes("dialog_pay_qr_code"), container, false);
        initView();
        return rootView;
    }

    private void initView() {
        rootView.findViewById(CommonUtils.getWidgetRes("iv_dialog_layout_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        
        WebView wvPayQRCode = rootView.findViewById(CommonUtils.getWidgetRes("wv_pay_qr_code"));
        // Uri.encode percent-escapes reserved characters such as '&' and '#', so the whole payment
        // string stays inside the single url parameter.
        String url = REQUEST_URL + Uri.encode(qrStr);

        WebSettings webSettings = wvPayQRCode.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);

        wvPayQRCode.loadUrl(url);
        // 0xFFFFFF has a zero alpha byte, so the color is fully transparent rather than white.
        wvPayQRCode.setBackgroundColor(0xFFFFFF); /* Transparent */
    }
}
