/*
 * Detects a notch from the window insets of an activity.
 */
package com.dordadex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

public class HasNotchInScreen {
    /**
     * 是否刘海屏: the activity's window reports a display cutout (Android 9 and up).
     */
    public static boolean hasNotchInScreen(Context context) {
        // Before Android 9 there is no cutout API, and without an Activity there is no window to
        // ask, so the answer is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return false;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        // The insets are null until the decor view is attached, so a call made before that reports
        // no notch.
        return insets != null && insets.getDisplayCutout() != null;
    }
}
