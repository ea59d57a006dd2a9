package com.dordadex.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.dordadex.engine.LogoutCallBack;
import com.dordadex.ui.usercenter.UserCenterDialog;
import com.dordadex.utils.CommonUtils;

/**
 * 用户中心的宿主: a translucent SDK activity holding UserCenterDialog, which finishes it on close.
 * The extra "load" picks the first page; the back key goes to the dialog.
 */
public class SdkUserCenterActivity extends FragmentActivity {

    private UserCenterDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.hideNav(getWindow());
        Bundle args = new Bundle();
        // Passed through as is, so it is null when the extra is missing.
        args.putString(UserCenterDialog.KEY_LOAD, getIntent().getStringExtra(UserCenterDialog.KEY_LOAD));
        dialog = new UserCenterDialog();
        dialog.setArguments(args);
        // The cast picks the overload. No logout callback is given.
        dialog.show(getFragmentManager(), (LogoutCallBack) null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // the dialog window exists once the activity is created; it takes the key events
        dialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Other keys keep their normal handling.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // DOWN is consumed too, so the default back cannot close the dialog. Acting only
                // on UP handles each press once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.backpressDialog();
                }
                return true;
            }
        });
    }
}
