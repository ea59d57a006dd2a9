/*
 * Tells a minor that play time has ended or that a top-up is over the limit, then acts on the
 * answer. onCreate reads the type, and whether the close icon shows, from the arguments bundle.
 * initView takes the tip texts from the indulge message config when AntiApi has one, and otherwise
 * uses the built-in ones. For PAY, both the confirm button and the close icon report a pay failure
 * to the game with the shown tip. For any other type, the confirm button logs the SDK out and the
 * close icon only dismisses.
 */
package com.dordadex.ui.minority;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.update.bean.Indulge;
import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.ui.identity.IdentifyType;
import com.dordadex.ui.identity.work.AntiApi;
import com.dordadex.utils.CommonUtils;

/**
 * 未成年人限制对话框：MINORITY_LOGOUT 时下线，PAY 时充值受限
 */
public class MinorityDialog extends BaseDialogFragment {

    /**
     * Argument keys read in onCreate: a serialized IdentifyType and a boolean.
     */
    public static final String MINORITY_TYPE_KEY = "minority_type";
    public static final String CLOSEABLE_KEY = "closeable";

    private static final String LOGOUT_NORMAL_TIP = "根据国家相关规定，当前时段无法为未成年人提供游戏服务，您将退出登录。";
    private static final String LOGOUT_ADDITIONAL_TIP = "注：请合理安排游戏时间，注意休息";

    private static final String PAY_NORMAL_TIP = "根据国家相关规定，您的充值已达到未成年人充值限额，本次充值无法完成。";
    private static final String PAY_ADDITIONAL_TIP = "注：未成年人游戏时长和付费将受限";

    private View rootView;

    /**
     * Used when no arguments bundle is given.
     */
    private IdentifyType minorityType = IdentifyType.MINORITY_LOGOUT;

    private boolean isCloseable;

    /**
     * Kept in a field because payFail sends the same text the dialog showed.
     */
    private String normalTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        // Back presses and outside taps do not dismiss, so the dialog closes only through its
        // buttons.
        setCancelable(false);

        Bundle bundle = getArgs();
        if (bundle != null) {
            // A bundle without this key yields null, which is not PAY and so takes the logout path
            // everywhere below.
            minorityType = (IdentifyType) bundle.getSerializable(MINORITY_TYPE_KEY);
            // A missing key reads as false, which hides the close icon.
            isCloseable = bundle.getBoolean(CLOSEABLE_KEY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog().getWindow() != null && getActivity() != null) {
            // The width is set here because the dialog window exists by now: 310dp wide, with the
            // height fitting the content.
            getDialog().getWindow().setLayout(CommonUtils.getDimenResPixelSize("dp_310"), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(CommonUtils.getLayoutRes("dialog_minority"), container, false);
        initView();
        return rootView;
    }

    private void initView() {
        // 提示：下线用 1005/1006，充值受限用 1007/1008，无配置时用内置文案
        Indulge.MsgBean msg = AntiApi.getInstance().getIndulge() != null ? AntiApi.getInstance().getIndulge().getMsg() : null;
        String additionalTip;
        if (minorityType == IdentifyType.PAY) {
            normalTip = msg != null ? msg.getSmfcm_1007() : PAY_NORMAL_TIP;
            additionalTip = msg != null ? msg.getSmfcm_1008() : PAY_ADDITIONAL_TIP;
        } else {
            normalTip = msg != null ? msg.getSmfcm_1005() : LOGOUT_NORMAL_TIP;
            additionalTip = msg != null ? msg.getSmfcm_1006() : LOGOUT_ADDITIONAL_TIP;
        }
        ((TextView) rootView.findViewById(CommonUtils.getWidgetRes("tv_normal_tip"))).setText(normalTip);
        ((TextView) rootView.findViewById(CommonUtils.getWidgetRes("tv_additional_tip"))).setText(additionalTip);

        View closeIv = rootView.findViewById(CommonUtils.getWidgetRes("iv_dialog_close"));
        // INVISIBLE keeps the icon's space, so the layout does not shift between the two cases.
        closeIv.setVisibility(isCloseable ? View.VISIBLE : View.INVISIBLE);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // For the logout type the close icon only dismisses, without logging out.
                if (minorityType == IdentifyType.PAY) {
                    payFail();
                }
            }
        });

        Button btnConfirm = rootView.findViewById(CommonUtils.getWidgetRes("btn_dialog_minority_confirm"));
        btnConfirm.setText(minorityType == IdentifyType.PAY ? "我知道了" : "退出登录");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog is gone before the pay failure or the logout is
                // handled.
                dismissAllowingStateLoss();
                if (minorityType == IdentifyType.PAY) {
                    // 充值受限：不进入收银台，告知游戏支付失败
                    payFail();
                } else {
                    // 下线：注销账号，游戏收到 logoutCallback
                    DordaDexEngine.getEngineInstance().sdkLogout();
                }
            }
        });
    }

    private void payFail() {
        // When no pay callback is registered, the failure goes unreported.
        if (DordaDexEngine.getEngineInstance().getPayCallBack() != null) {
            DordaDexEngine.getEngineInstance().getPayCallBack().payFail(normalTip);
        }
    }
}
