package com.dordadex.ui;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Arguments kept in a plain field, so they can be set again after the fragment is added
 * (setArguments refuses that).
 */
public class BaseDialogFragment extends DialogFragment {
    /**
     * Not saved with instance state, so it is null after the fragment is recreated.
     */
    private Bundle args;

    public void setArgs(Bundle args) {
        this.args = args;
    }

    public Bundle getArgs() {
        return args;
    }
}
