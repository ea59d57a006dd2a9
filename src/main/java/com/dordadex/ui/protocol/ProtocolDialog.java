/*
 * Shows a non-cancelable agreement dialog with two tappable links. The user either agrees, which
 * requests storage and phone-state permissions, or refuses, which hands over to
 * ConfirmAgainDialog. needShow decides from a saved flag and the current permission state whether
 * the dialog is needed. Each finishing path goes through protocolFinishAndUploadInfo, which
 * updates the device-info header, starts the upload and releases the shared ProtocolSequence latch
 * that callers wait on.
 */
package com.dordadex.ui.protocol;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.R;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.ui.accountobtain.UserProtocol;
import com.dordadex.ui.protocol.explanation.explanation.ConfirmAgainDialog;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.SPUtils;

import java.util.concurrent.CountDownLatch;

public class ProtocolDialog extends DialogFragment {

    public static final String KEY_PROTOCOL_URL = "protocol_url";
    /**
     * Preference key for the show flag; it reads as true when absent and is set to false once the
     * user agrees.
     */
    public static final String KEY_SHOW_PROTOCOL = "show_protocol";

    private static final int RC = 1;
    public static CountDownLatch requestProtocolSwitchCtl = new CountDownLatch(1);

    private ProtocolUrl protocolUrl;

    /**
     * Returns true only while the flag is true and at least one of the two permissions is missing.
     * With the flag false it releases the ProtocolSequence latch itself and returns false. With
     * the flag true and both permissions held it returns false without touching the latch.
     */
    public static boolean needShow(Context context) {
        if (SPUtils.getBoolean(context, KEY_SHOW_PROTOCOL, true)) {
            return context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                    || context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED;
        } else {
            ProtocolSequence.getInstance().protocolHandleFinish();
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ProtocolDialogTheme);
        protocolUrl = SPUtils.getObject(getActivity(), KEY_PROTOCOL_URL, ProtocolUrl.class);
        // Not cancelable, so back presses and outside taps cannot dismiss it; only the agree or
        // refuse buttons close it.
        setCancelable(false);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (getDialog().getWindow() != null && getActivity() != null)
            getDialog().getWindow().setLayout(CommonUtils.getDimenResPixelSize("dp_dialog_user_login_width"),
                    CommonUtils.getDimenResPixelSize("dp_dialog_user_login_height"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.jz_publication_dialog_protocol, container, false);

        View llContainer = view.findViewById(R.id.ll_container);

        TextView tvContent = view.findViewById(R.id.tv_content);
        setContentAndClickEvent(tvContent);

        view.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before the permission prompt, so a later needShow returns
                // false even if the user denies both permissions.
                SPUtils.put(getActivity(), KEY_SHOW_PROTOCOL, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Hides the content while the system prompt is up; the dialog stays attached
                    // until onRequestPermissionsResult dismisses it.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, RC);
                    llContainer.setVisibility(View.GONE);
                } else {
                    // Below M the permissions are granted at install time, so the flow finishes
                    // with hasPermission true.
                    protocolFinishAndUploadInfo(getActivity(), true);
                    dismissAllowingStateLoss();
                }
            }
        });

        view.findViewById(R.id.tv_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The latch is not released here; waiters stay blocked until a ProtocolDialog
                // shown again finishes the flow.
                new ConfirmAgainDialog().show(getActivity().getFragmentManager(), ConfirmAgainDialog.class.getSimpleName());
                dismissAllowingStateLoss();
            }
        });

        return view;
    }


    private void setContentAndClickEvent(TextView tvContent) {
        //设置内容
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("在开启游戏旅途前，请充分阅读并理解《用户协议》及《隐私协议》，以帮助您了解我们提供的服务，以及如何收集、处理您的个人信息∶\n\n");
        ssb.append("1.体验游戏时，我们可能会申请收集您的设备信息（如设备型号、设备MAC地址、软件版本号等）用于识别设备 ，进行信息推送和安全风控;\n");
        ssb.append("2.为方便您更新游戏资源、使用在线客服及截图等功能 ，我们需要申请存储、相机、 相册、麦克风等权限;");
        //创建ClickableSpan的实例对象
        ClickableSpan spanUserProtocol = new TextClick(new ClickListener() {
            @Override
            public void onClick() {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ClusterSdk.openProtocol(UserProtocol.SERVICE);
                }
            }
        });
        // Offsets 17 to 23, end exclusive, cover the six characters 《用户协议》; inserting text before
        // them shifts both spans.
        ssb.setSpan(spanUserProtocol, 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        ClickableSpan spanPrivacyProtocol = new TextClick(new ClickListener() {
            @Override
            public void onClick() {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ClusterSdk.openProtocol(UserProtocol.PRIVACY);
                }
            }
        });
        // Offsets 24 to 30 cover 《隐私协议》, just after the single character 及 at 23; keep in step
        // with the text above.
        ssb.setSpan(spanPrivacyProtocol, 24, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes taps on the text to the ClickableSpan objects; without it the
        // spans only change color.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(ssb);
    }

    /**
     * 自定义 ClickableSpan，设置对应文字的颜色
     */
    private class TextClick extends ClickableSpan {

        private ClickListener clickListener;

        public TextClick(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View widget) {
            clickListener.onClick();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the color and skips super, so ClickableSpan's default underline and link
            // color are not applied.
            ds.setColor(Color.parseColor("#2727F6"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC) {
            boolean granted = false;
            int readPhoneStateIndex = 0;
            // Finds where READ_PHONE_STATE sits in the result arrays; only that result decides
            // hasPermission, and the storage result is ignored.
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                    readPhoneStateIndex = i;
                }
            }

            // Example: results {GRANTED, DENIED} for {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE}
            // give index 1 and granted false. Empty arrays from an interrupted request fail 0 < 0,
            // so granted stays false.
            if (readPhoneStateIndex < grantResults.length
                    && grantResults[readPhoneStateIndex] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
            protocolFinishAndUploadInfo(getActivity(), granted);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Updates the header with the permission outcome and starts the upload. The latch is released
     * last, so ProtocolSequence waiters run only after both calls return.
     */
    private static void protocolFinishAndUploadInfo(Context context, boolean hasPermission) {
        ClusterSdk.updateDeviceInfoHeader(context, hasPermission);
        DordaDexEngine.getEngineInstance().uploadInfo();
        ProtocolSequence.getInstance().protocolHandleFinish();
    }

    interface ClickListener {
        void onClick();
    }
}
