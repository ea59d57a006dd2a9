/*
 * Writes info-level messages to the Android log under the tag "sh".
 */
package com.sh.log;

import android.util.Log;

public class LogUtil {

    public static void i(String msg) {
        Log.i("sh", msg);
    }
}
