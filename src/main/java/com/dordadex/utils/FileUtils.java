package com.dordadex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class FileUtils {
    /**
     * True when the package manager can read the file as an installable package.
     */
    public static boolean isApkFile(Context context, String path) {
        // A missing, unreadable or non-APK file gives null, so each of these returns false.
        return context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES) != null;
    }
}
