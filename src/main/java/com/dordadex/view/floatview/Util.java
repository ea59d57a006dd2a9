/*
 * Converts dp to rounded pixels by deferring to DensityUtil.dip2px.
 */
package com.dordadex.view.floatview;

import android.content.Context;

import com.dordadex.utils.DensityUtil;

public class Util {
    public static int dp2px(Context context, int dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
