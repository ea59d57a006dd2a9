/*
 * Downloads an APK through the system DownloadManager into the app's external Downloads folder and
 * shows a progress dialog. When the download completes, it copies the file into internal storage
 * and opens the package installer. Callers set the URL and title first, then call
 * download(activity). registerDownloadReceiver must run before the download finishes for the
 * install step to happen. The single instance keeps only the latest download id and file name, so
 * a new download replaces the one being tracked.
 */
package com.dordadex.ui.menu;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dordadex.utils.Utils;

import java.io.File;
import java.io.IOException;

public class Downloader {
    private DownloadManager mDownloadManager;
    /**
     * Id returned by the most recent enqueue; the progress dialog uses it to query that download.
     */
    private long downloadId;
    private BroadcastReceiver downloadReceiver;
    private Activity activity;
    private static final String DOWNLOAD_PATH = Environment.DIRECTORY_DOWNLOADS;
    /**
     * The receiver installs this latest name, not the file named by the broadcast's download id.
     */
    private String downloadFilename;
    private String downloadUrl;
    private String downloadTitle;

    public static Downloader getInstance() {
        return DownloaderHolder.instance;
    }

    private static class DownloaderHolder {
        private static final Downloader instance = new Downloader();
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog() {
        if (activity == null) {
            return;
        }
        new ProgressDialog().show(activity.getFragmentManager(), mDownloadManager, downloadId);
    }

    public void setDownloadUrlAndTitle(String downloadUrl, String downloadTitle) {
        this.downloadUrl = downloadUrl;
        this.downloadTitle = downloadTitle;
    }

    /**
     * 去下载
     */
    public void download(Activity activity) {
        this.activity = activity;
        // With no URL, the user sees a toast and nothing is queued.
        if (downloadUrl == null || downloadUrl.isEmpty()) {
            Toast.makeText(activity, "下载地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(activity, "下载中...", Toast.LENGTH_SHORT).show();
        mDownloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The timestamp keeps names unique; title "Game" at millis 123 gives "Game123.apk".
        downloadFilename = downloadTitle + System.currentTimeMillis() + ".apk";
        //设置下载路径在扩展存储空间 android/data/packageName/Download/filename
        request.setDestinationInExternalFilesDir(activity, DOWNLOAD_PATH, downloadFilename);
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_MOBILE |
                        DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置可见
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/vnd.android.package-archive");
        //设置title
        request.setTitle(downloadTitle);

        // The id is stored before the dialog opens, because the dialog reads mDownloadManager and
        // downloadId.
        downloadId = mDownloadManager.enqueue(request);

        showProgressDialog();
    }

    /**
     * This also stores the activity, which showProgressDialog and unregisterDownloadReceiver later
     * use.
     */
    public void registerDownloadReceiver(Activity activity) {
        this.activity = activity;
        downloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        activity.registerReceiver(downloadReceiver, intentFilter);
    }

    public void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            // Unregisters from whichever activity was stored last by download or
            // registerDownloadReceiver.
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }


    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Completion triggers installation; a tap on the download notification reopens the
            // progress dialog.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                installApk(context, downloadFilename);
            } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                showProgressDialog();
            }
        }
    }

    public void installApk(Context context, String downloadFileName) {
        // If the file is not in the external Downloads folder, the method returns without notice.
        File downloadFile = new File(context.getExternalFilesDir(DOWNLOAD_PATH), downloadFileName);
        if (!downloadFile.exists()) {
            return;
        }
        // The APK is copied to internal files, and a failed copy stops the install. From Android N
        // on, the copy is shared through the FileProvider authority "<package>.myprovider" with a
        // read grant; older versions use a plain file URI.
        File apkFile = new File(context.getFilesDir(), downloadFileName);
        try {
            Utils.copyFileUsingStream(downloadFile, apkFile, true);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".myprovider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        try {
            // If no installer activity can start, the error is only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
