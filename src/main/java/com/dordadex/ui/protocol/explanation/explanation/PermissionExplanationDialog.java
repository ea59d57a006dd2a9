/*
 * Explains why storage and phone-state permissions are needed and requests them, finishing the
 * same ProtocolSequence gate that ProtocolDialog uses. needShow returns true when either
 * permission is missing; when both are held it finishes the flow at once as a side effect. The
 * single button saves the shared show flag. On M and above it then waits for the runtime
 * permission result; below M it finishes directly. Each finish goes through
 * protocolFinishAndUploadInfo, which updates the header, starts the upload and releases the latch.
 */
package com.dordadex.ui.protocol.explanation.explanation;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.R;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.ui.protocol.ProtocolDialog;
import com.dordadex.ui.protocol.ProtocolSequence;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.SPUtils;

public class PermissionExplanationDialog extends DialogFragment {
    /**
     * Request code checked in onRequestPermissionsResult before any finishing work.
     */
    private static final int RC = 1;

    public static boolean needShow(Context context) {
        if (context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            protocolFinishAndUploadInfo(context, true);
            return false;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ProtocolDialogTheme);
        // Not cancelable: the only exits are the button or the permission result.
        setCancelable(false);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The size comes from named dimension resources and is applied only while the window and
        // activity exist.
        if (getDialog().getWindow() != null && getActivity() != null)
            getDialog().getWindow().setLayout(CommonUtils.getDimenResPixelSize("dp_dialog_user_login_width"),
                    CommonUtils.getDimenResPixelSize("dp_dialog_user_login_height"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.jz_publication_dialog_permission_explanation, container, false);

        View llContainer = view.findViewById(R.id.ll_container);

        TextView tvIntroduction = view.findViewById(R.id.tv_introduction);
        TextView tvPermission = view.findViewById(R.id.tv_permission);
        TextView tvExplanation = view.findViewById(R.id.tv_explanation);

        tvIntroduction.setText("为了正常使用游戏功能，现在通过手机系统向您申请一下权限:\n");
        tvPermission.setText("设备信息\n获取您设备的唯一标识，用于保护账号安全\n\n存储权限\n实现游戏账号，图片等游戏资源缓存与使用\n");
        tvExplanation.setText("您可以在系统设置中关闭授权，但可能影响部分游戏功能的正常使用。");


        view.findViewById(R.id.tv_i_understand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes ProtocolDialog's flag, so from then on ProtocolDialog.needShow returns
                // false and releases the latch on its own path.
                SPUtils.put(getActivity(), ProtocolDialog.KEY_SHOW_PROTOCOL, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, RC);
                    // Content is hidden while the system prompt shows; the fragment stays attached
                    // to receive the result, which dismisses it.
                    llContainer.setVisibility(View.GONE);
                } else {
                    protocolFinishAndUploadInfo(getActivity(), true);
                    dismissAllowingStateLoss();
                }
            }
        });

        return view;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC) {
            boolean granted = false;
            // Only the READ_PHONE_STATE result decides hasPermission. If that permission is not in
            // the array, index 0 is checked, and empty arrays from an interrupted request leave
            // granted false.
            int readPhoneStateIndex = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                    readPhoneStateIndex = i;
                }
            }

            if (readPhoneStateIndex < grantResults.length
                    && grantResults[readPhoneStateIndex] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
            protocolFinishAndUploadInfo(getActivity(), granted);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Same order as in ProtocolDialog: header update with the permission result, then the upload,
     * then the latch release that wakes waiting listeners.
     */
    private static void protocolFinishAndUploadInfo(Context context, boolean hasPermission) {
        ClusterSdk.updateDeviceInfoHeader(context, hasPermission);
        DordaDexEngine.getEngineInstance().uploadInfo();
        ProtocolSequence.getInstance().protocolHandleFinish();
    }
}
