/*
 * Returns the app's label from PackageManager as a plain String.
 */
package com.dordadex.utils;

import android.content.Context;

public class AppUtils {
    /**
     * 应用名称
     */
    public static String getAppName(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }
}
