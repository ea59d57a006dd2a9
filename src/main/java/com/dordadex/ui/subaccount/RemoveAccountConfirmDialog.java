/*
 * Shows a non-cancelable dialog asking the user to confirm removing the account named in its
 * arguments. The caller passes the name under USERNAME_KEY and registers a RemoveCallback through
 * setRemoveCallback. Tapping confirm runs that callback and then dismisses the dialog, while the
 * close icon dismisses it without calling the callback.
 */
package com.dordadex.ui.subaccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.utils.CommonUtils;

public class RemoveAccountConfirmDialog extends BaseDialogFragment {
    public static final String USERNAME_KEY = "username";

    private View rootView;
    private String username;
    private RemoveCallback removeCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        // A missing key yields an empty string, so the prompt then shows no name instead of
        // failing.
        username = getArguments().getString(USERNAME_KEY, "");

        // Back presses and outside touches do not dismiss the dialog, so it closes through the
        // close icon or the confirm button.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(CommonUtils.getLayoutRes("layout_dialog_remove_account_confirm"), container, false);

        initView();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window size is applied here, once the dialog exists, from two dimension resources.
        // Sizing is skipped when the fragment is no longer attached to an activity.
        if (getDialog().getWindow() != null) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            getDialog().getWindow().setLayout(CommonUtils.getDimenResPixelSize("dp_dialog_user_login_width"),
                    CommonUtils.getDimenResPixelSize("dp_dialog_pay_height"));
        }
    }

    //region 视图操作
    private void initView() {
        rootView.findViewById(CommonUtils.getWidgetRes("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        TextView tv = rootView.findViewById(CommonUtils.getWidgetRes("tv_remove_confirm"));
        tv.setText(String.format("确定移除%s账号?", username));
        rootView.findViewById(CommonUtils.getWidgetRes("btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismissal and is optional. With none registered,
                // confirm only closes the dialog.
                if (removeCallback != null) {
                    removeCallback.onRemove();
                }
                dismissAllowingStateLoss();
            }
        });
    }
    //endregion

    public void setRemoveCallback(RemoveCallback removeCallback) {
        // This must be set before the user taps confirm for the removal to run. It is kept only in
        // a field, not in the arguments bundle, so a recreated fragment loses it.
        this.removeCallback = removeCallback;
    }

    /**
     * Implemented by the caller to act once the user confirms the removal.
     */
    public interface RemoveCallback {
        void onRemove();
    }
}
