package com.dordadex.utils;

import android.text.TextUtils;

import com.dordadex.http.constant.Constant;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

public class Utils {
    /** The system this SDK reports itself as ("system"/"source" parameters). */
    private static final String COMPANY_NAME = "cybefen";

    public static String getGameId() {
        return SPUtils.getString(OkGo.getInstance().getContext(), Constant.KEY_SP_GAME_ID);
    }

    public static String getCompanyName() {
        return COMPANY_NAME;
    }

    // sign = md5("k1=v1&k2=v2&…&key=" + game id), entries in key order, null/empty values skipped, lowercase hex
    public static String encryptPaySign(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Empty values are skipped, so a parameter sent empty does not change the signature.
            if (!TextUtils.isEmpty(entry.getValue())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        // Always appended. With no params, "key=" plus the game id alone is hashed. Example: {b=2,
        // a=1, c=""} hashes "a=1&b=2&key=" + game id.
        sb.append("key=").append(getGameId());
        return DeviceUtils.toMD5(sb.toString());
    }

    /**
     * Copies src to dst; an existing dst is replaced only when overwrite is set.
     */
    public static void copyFileUsingStream(File src, File dst, boolean overwrite) throws IOException {
        if (dst.exists() && !overwrite) {
            return;
        }
        // A missing src throws before dst is opened. Once dst is opened, it is truncated before
        // any byte is copied.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of stream, and 0 only for an empty buffer, which this one
            // never is.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }
}
