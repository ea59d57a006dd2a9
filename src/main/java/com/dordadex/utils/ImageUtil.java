/*
 * Starts a gallery pick of images and turns the result back into a file path. It also gives the
 * path of the public Pictures directory.
 */
package com.dordadex.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ImageUtil {
    /**
     * 相册选图
     */
    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /**
     * The file path of the picked picture, or null.
     */
    public static String retrievePath(Context context, Intent sourceIntent, Intent dataIntent) {
        // A cancelled pick can deliver a null intent or an intent without data; both give null.
        Uri uri = dataIntent == null ? null : dataIntent.getData();
        if (uri == null) {
            return null;
        }
        // file: URIs already hold the path, while content: URIs are resolved through the
        // MediaStore DATA column below.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the first row is read; a null cursor or an empty result leaves path null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public static String getDirPath() {
        // The trailing separator lets callers append a file name directly.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator;
    }
}
