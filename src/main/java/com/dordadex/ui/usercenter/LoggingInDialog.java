/*
 * Shows a non-cancelable "logging in" dialog that displays the account name followed by a fixed
 * status text, with a button that asks the caller to switch accounts. Callers use show(manager,
 * account, listener), which queues the fragment and then stores the name (null becomes an empty
 * string) and the listener. The name survives recreation through the saved-instance bundle, but
 * the listener does not, so after recreation the switch button does nothing. onResume sizes the
 * window and hides the navigation bar with the same steps as the customer-service dialog.
 */
package com.dordadex.ui.usercenter;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dordadex.utils.CommonUtils;
import com.dordadex.view.ClickableTextView;

/**
 * @desc  登录中dialog
 */
public class LoggingInDialog extends DialogFragment {

    /**
     * This is non-null once show or a restore has run, which onCreateView relies on when it reads
     * the length.
     */
    private String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,
                CommonUtils.getStyleRes("WanGameDialogStyle"));
        setCancelable(false); //点击外部不会退出dialog
        // A dialog the system recreates gets back the account name it showed.
        if (savedInstanceState != null) {
            // The "" default covers a bundle that lacks the key.
            username = savedInstanceState.getString("username", "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("username", username);
    }



    @Override
    public void onResume() {
        super.onResume();
        if (getDialog().getWindow() != null && getActivity() != null) {
            // 设置dialog 的属性
            getDialog().getWindow().setLayout(
                    CommonUtils.getDimenResPixelSize("dp_300"),
                    CommonUtils.getDimenResPixelSize("dp_225"));
            // 隐藏导航栏期间暂时设为不可获取焦点
            getDialog().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            hideNav(getDialog());
            getDialog().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void show(FragmentManager manger, String account, SwitchAccountListener switchAccountListener) {
        // The transaction is only scheduled here, not run, so the fields assigned below are
        // already set when onCreate and onCreateView later run on the main thread.
        FragmentTransaction ft = manger.beginTransaction();

        ft.add(this, "LoggingInDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, though such an addition may be lost if that saved state is restored.
        ft.commitAllowingStateLoss();
        if (account != null) {
            this.username = account;
        } else {
            this.username = "";
        }
        this.switchAccountListener = switchAccountListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CommonUtils.getLayoutRes("layout_dialog_logging_in"), container);

        ClickableTextView tv_name = view.findViewById(CommonUtils.getWidgetRes("tv_dialog_logging_in_account"));
        // The span covers characters 0 to username.length() of the built text, which is exactly
        // the name. For "user1" the range is 0 to 5, and " 正在登录中......" lies outside it.
        tv_name.setTextStyleAndClickableSpan(0, username.length(), null, username + " 正在登录中......");


        view.findViewById(CommonUtils.getWidgetRes("btn_dialog_logging_in_switch_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check matters after recreation, when show has not set the listener
                // again.
                if (null != switchAccountListener) {
                    switchAccountListener.switchAccount();
                }
            }
        });
        return view;
    }

    /**
     * 隐藏导航栏
     * @param dialog 要隐藏导航栏的dialog
     */
    private void hideNav(final Dialog dialog) {
        if (null != dialog) {
            // 初始隐藏导航栏
            dialog.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            // 系统UI变化时重新隐藏导航栏
            dialog.getWindow().getDecorView()
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

                            // 4.4及以上使用沉浸式粘性模式
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                            } else {
                                uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                            }

                            dialog.getWindow().getDecorView()
                                    .setSystemUiVisibility(uiOptions);
                        }
                    });

        }

    }

    /**
     * Only show sets this field, and it is not saved, so it is null in a dialog the system
     * recreated.
     */
    private SwitchAccountListener switchAccountListener;

    /**
     * The caller of show implements this; switchAccount runs on the main thread when the
     * switch-account button is tapped.
     */
    public interface SwitchAccountListener {
        void switchAccount();
    }
}
