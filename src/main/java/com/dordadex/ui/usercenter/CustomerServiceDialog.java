/*
 * Shows a fixed-size, frameless customer-service dialog that touches outside cannot dismiss, and
 * hides the system navigation bar each time it resumes. The close button dismisses the dialog and
 * finishes the host activity, and the online-service entry hands off to the engine's
 * startCustomService. onResume applies the size from dimension resources, then calls hideNav while
 * the window is briefly marked not focusable.
 */
package com.dordadex.ui.usercenter;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dordadex.engine.DordaDexEngine;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.ClickableTextView;

public class CustomerServiceDialog extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style and every other resource are looked up by name through CommonUtils instead of
        // generated R constants.
        setStyle(DialogFragment.STYLE_NO_FRAME,
                CommonUtils.getStyleRes("WanGameDialogStyle"));
        setCancelable(false); //点击外部不会退出dialog
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window and activity checks skip both sizing and bar hiding when either one is gone.
        if (getDialog().getWindow() != null && getActivity() != null) {
            // 设置dialog 的属性
            getDialog().getWindow().setLayout(
                    CommonUtils.getDimenResPixelSize("dp_dialog_user_center_width"),
                    CommonUtils.getDimenResPixelSize("dp_dialog_user_center_height"));
            // 隐藏导航栏期间暂时设为不可获取焦点
            getDialog().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            hideNav(getDialog());
            // Focusability is restored right after hideNav so the dialog's views can take input
            // again.
            getDialog().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CommonUtils.getLayoutRes("dialog_customer_service"), container);
        //关闭按钮
        view.findViewById(CommonUtils.getWidgetRes("iv_dialog_payobtain_layout_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets closing go ahead even when the activity has
                // already saved its state.
                dismissAllowingStateLoss();
                // Closing finishes the host activity, so this dialog is expected to be the
                // activity's only content.
                getActivity().finish();
            }
        });
        //点击在线客服
        view.findViewById(CommonUtils.getWidgetRes("fl_dialog_customer_service_online")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DordaDexEngine.getEngineInstance().startCustomService();
            }
        });

        ClickableTextView tv_dialog_customer_service_jz_platform = view.findViewById(CommonUtils.getWidgetRes("tv_dialog_customer_service_jz_platform"));
        tv_dialog_customer_service_jz_platform.setTextStyleAndClickableSpan(0, 11, null);//长度是硬编码
        return view;
    }

    public void show(FragmentManager fragmentManager) {
        // This is the same tag that UserCenterDialog uses, so a lookup by this tag finds whichever
        // of the two was added.
        show(fragmentManager, "UserCenterDialog");
    }



    /**
     * The first call applies only SYSTEM_UI_FLAG_HIDE_NAVIGATION to the decor view. The full
     * immersive flag set is applied only later, when the system reports a visibility change, for
     * example the bar coming back after a touch. The listener holds the dialog and keeps
     * reapplying the flags for as long as that window's decor view lives.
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
                            // The layout flags lay the content out as if the bars were absent, so
                            // the dialog does not shift when the bars hide and show.
                            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

                            // 4.4及以上使用沉浸式粘性模式
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // Sticky immersive mode hides the bars again after a swipe reveals
                                // them. Releases before API 19 lack it and can only dim the bars
                                // with low profile.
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




}
