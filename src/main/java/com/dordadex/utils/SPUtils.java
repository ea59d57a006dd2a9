/*
 * Every method opens the same private preferences file through the given context. put chooses how
 * to store a value from its runtime type, and getObject reverses the JSON case through Convert.
 */
package com.dordadex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dordadex.http.update.Convert;

/**
 * The SDK's one preferences file. Booleans and strings are stored as such, other objects as Gson JSON.
 */
public class SPUtils {
    private static final String FILE_NAME = "cluster_sdk_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Booleans are stored as booleans so that getBoolean can read them. Any other object that
        // is not a String is turned into JSON.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // putString with null removes the key, so getString then returns the "" default.
            editor.putString(key, value == null || value instanceof String ? (String) value : Convert.toJson(value));
        }
        // apply writes to disk in the background, but reads see the new value at once.
        editor.apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as "".
        return sp(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    /**
     * null when nothing is stored under the key.
     */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        String json = getString(context, key);
        return TextUtils.isEmpty(json) ? null : Convert.fromJson(json, clazz);
    }
}
