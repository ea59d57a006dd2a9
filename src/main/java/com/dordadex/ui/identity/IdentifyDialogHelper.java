/*
 * IdentifyDialogHelper is a singleton that keeps at most one of its dialogs on screen. Each show
 * method opens a transaction on the current activity's fragment manager and removes the previous
 * dialog in that same transaction. It then creates the requested dialog type and commits both
 * changes at once, so showing any dialog replaces whichever one was there.
 */
package com.dordadex.ui.identity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.cybefen.clustersdk.SdkHelper;
import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.ui.minority.MinorityDialog;

/**
 * ClassName: IdentifyDialogHelper
 * 实名认证对话框管理类
 */
public class IdentifyDialogHelper {

    /**
     * This is the dialog currently shown through this helper, replaced by every show call.
     */
    private BaseDialogFragment dialog;
    /**
     * Looked up on every show, so the dialogs go to the activity SdkHelper holds now, also after
     * the game's activity was recreated or replaced.
     */
    private FragmentManager fragmentManager() {
        return SdkHelper.getInstance().getActivity().getFragmentManager();
    }

    private IdentifyDialogHelper(){
    }

    /**
     * The JVM initialises the holder class on the first getInstance call, which creates the
     * instance lazily and only once.
     */
    private static class Holder{
        private static final IdentifyDialogHelper instance = new IdentifyDialogHelper();
    }

    public static IdentifyDialogHelper getInstance(){
        return Holder.instance;
    }

    /**
     * After this call dialog is always null, so every show method creates a fresh instance. The
     * removal takes effect only when the transaction commits.
     */
    private void removeDialog(FragmentTransaction transaction) {
        if (dialog != null) {
            if (dialog.isAdded()) {
                transaction.remove(dialog);
            }
            dialog = null;
        }
    }

    public void showIdentify(Bundle args) {
        FragmentTransaction transaction = fragmentManager().beginTransaction();
        removeDialog(transaction);
        if (dialog == null) {
            dialog = new IdentifyDialog();
        }
        commitFragment(args, transaction);
    }

    /**
     * The new dialog is never added at this point, so the isAdded check always leads to add,
     * tagged with the class's simple name. commitAllowingStateLoss allows committing after the
     * activity saved its state, at the risk of losing this change on restore.
     */
    private void commitFragment(Bundle args, FragmentTransaction transaction) {
        dialog.setArgs(args);
        if (!dialog.isAdded()) {
            transaction.add(dialog, dialog.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    public void showMinority(Bundle args) {
        FragmentTransaction transaction = fragmentManager().beginTransaction();
        removeDialog(transaction);
        if (dialog == null) {
            dialog = new MinorityDialog();
        }
        commitFragment(args, transaction);
    }

    /** 展示实名冲突时的账号选择对话框。 */
    public void showIdentifySelectAccountDialog(Bundle args) {
        FragmentTransaction transaction = fragmentManager().beginTransaction();
        removeDialog(transaction);
        if (dialog == null) {
            dialog = new IdentifySelectAccountDialog();
        }
        commitFragment(args, transaction);
    }

}
