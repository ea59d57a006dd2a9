/*
 * Inflates a layout whose two buttons are looked up by resource name through CommonUtils. A click
 * is passed to the listener given by setLoginListener as either the WX or the QQ platform.
 */
package com.cybefen.clustersdk.yyb;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordadex.utils.CommonUtils;
import com.tencent.ysdk.framework.common.ePlatform;

/**
 * 应用宝登录方式选择框（微信 / QQ）；同一实例可反复 show，未显示时 dismiss 不做任何事
 */
public class LoginDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "LoginDialog";

    private LoginListener loginListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CommonUtils.getLayoutRes("layout_yyb_login_dialog"), container, false);
        view.findViewById(CommonUtils.getWidgetRes("btn_yyb_login_wx")).setOnClickListener(this);
        view.findViewById(CommonUtils.getWidgetRes("btn_yyb_login_qq")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (loginListener != null) {
            // Any clicked id other than the WX button maps to QQ; with no listener set, clicks do
            // nothing.
            loginListener.startLogin(v.getId() == CommonUtils.getWidgetRes("btn_yyb_login_wx") ? ePlatform.WX : ePlatform.QQ);
        }
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * @param cancelable 返回键能否关闭
     */
    public void show(FragmentManager manager, String tag, boolean cancelable) {
        if (isAdded()) {
            return;
        }
        setCancelable(cancelable);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state. executePendingTransactions applies the add now, so isAdded is already true and a
        // second show right after returns early.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    @Override
    public void dismiss() {
        if (isAdded()) {
            // Like the add in show, this lets the dialog close after state has been saved without
            // throwing.
            dismissAllowingStateLoss();
        }
    }

    public interface LoginListener {
        void startLogin(ePlatform platform);
    }
}
