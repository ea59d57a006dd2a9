/*
 * PLAIN STAND-IN (the Ipaynow plugin is not served): its loading box, a small progress dialog.
 */
package com.ipaynow.plugin.view;

import android.app.Activity;
import android.app.ProgressDialog;

public class IpaynowLoading {
    private final Activity activity;
    private String message;
    private ProgressDialog dialog;

    public IpaynowLoading(Activity activity) {
        this.activity = activity;
    }

    public void setLoadingMsg(String message) {
        this.message = message;
    }

    public void show() {
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
