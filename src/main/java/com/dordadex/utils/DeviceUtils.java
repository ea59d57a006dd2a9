/*
 * Builds the device description sent with requests and provides MD5 hashing. The three-argument
 * getDeviceInfoJson checks READ_PHONE_STATE itself and passes the result to the four-argument
 * form. That form gathers the Build fields, the display metrics, the Android id from settings and
 * the host version from getSdkVersion into one JSON object.
 */
package com.dordadex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.dordadex.http.update.bean.AndroidQ;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

public class DeviceUtils {

    public static String getDeviceInfoJson(Context context, AndroidQ androidQ, String imei) {
        // This only records whether the permission is granted. The imei is used exactly as the
        // caller gives it and is not read here.
        return getDeviceInfoJson(context, androidQ, imei, ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The device as JSON for the "Info" header; null values (e.g. the ids of a missing AndroidQ) are left out.
     */
    public static String getDeviceInfoJson(Context context, AndroidQ androidQ, String imei, boolean phoneStatePermission) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("os", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
            json.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("package_name", context.getPackageName());
            json.put("app_version", getSdkVersion(context));
            json.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            // JSONObject.put with a null value removes the key, so a null imei is simply absent
            // from the output.
            json.put("imei", imei);
            json.put("phone_state_permission", phoneStatePermission);
            if (androidQ != null) {
                json.put("oaid", androidQ.getOaid());
                json.put("aaid", androidQ.getAaid());
                json.put("vaid", androidQ.getVaid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The host app's version name, "" when unknown.
     */
    public static String getSdkVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest sets none.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * MD5 as 32 lowercase hex digits.
     */
    public static String toMD5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // b & 0xff turns the signed byte into 0–255, so %02x prints two digits: byte -1
                // gives "ff" rather than a negative value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5 and UTF-8, so the checked exceptions are
            // rethrown unchecked rather than returning a partial hash.
            throw new IllegalStateException(e);
        }
    }
}
