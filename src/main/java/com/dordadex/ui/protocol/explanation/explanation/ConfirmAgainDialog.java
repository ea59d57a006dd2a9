/*
 * Asks the user once more before leaving the agreement: one button ends the app's process, the
 * other puts a fresh ProtocolDialog back up. The dialog is not cancelable, so one of the two
 * buttons must be chosen. Neither path releases the ProtocolSequence latch itself.
 */
package com.dordadex.ui.protocol.explanation.explanation;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybefen.clustersdk.R;
import com.dordadex.ui.protocol.ProtocolDialog;
import com.dordadex.ui.protocol.ProtocolUrl;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.SPUtils;

public class ConfirmAgainDialog extends DialogFragment {

    private ProtocolUrl protocolUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ProtocolDialogTheme);
        setCancelable(false);

        protocolUrl = SPUtils.getObject(getActivity(), ProtocolDialog.KEY_PROTOCOL_URL, ProtocolUrl.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.jz_publication_dialog_confirm_again, container, false);
        TextView tvContent = view.findViewById(R.id.tv_content);

        tvContent.setText("是否确认拒绝协议？拒绝后将退出游戏");

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kills the current process outright; no dismiss or further lifecycle code runs
                // after this call.
                Process.killProcess(Process.myPid());
            }
        });

        view.findViewById(R.id.tv_think_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ProtocolDialog is shown before this one is dismissed, both through the
                // activity's fragment manager, so the screen is not left without a dialog.
                ProtocolDialog protocolDialog = new ProtocolDialog();
                protocolDialog.show(getActivity().getFragmentManager(), protocolDialog.getClass().getSimpleName());
                dismissAllowingStateLoss();
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Uses the agreement dialog's fixed size, taken from the same named dimension resources.
        if (getDialog().getWindow() != null && getActivity() != null)
            getDialog().getWindow().setLayout(CommonUtils.getDimenResPixelSize("dp_dialog_user_login_width"),
                    CommonUtils.getDimenResPixelSize("dp_dialog_user_login_height"));
    }
}
