/*
 * Shows a frameless anti-addiction notice built from the dialog_anti_addiction layout over the
 * dr_dialog_bg background. No listener is set on any of its views, and it cannot be cancelled, so
 * other code has to dismiss it.
 */
package com.dordadex.ui.identity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.utils.CommonUtils;

public class AntiAddictionDialog extends BaseDialogFragment {

    private View rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        // The back key and touches outside the dialog do not close it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(CommonUtils.getLayoutRes("dialog_anti_addiction"), container, false);
        rootView.setBackgroundDrawable(CommonUtils.getMipmapRes("dr_dialog_bg"));
        return rootView;
    }
}
