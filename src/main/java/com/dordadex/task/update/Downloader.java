/*
 * Downloads a file through OkDownload, mirrors its progress in a system notification and opens the
 * Android installer when it finishes. downloadFile creates the task and registers
 * NotificationListener, whose callbacks update the notification and the taskIsRunning flag that
 * Updater reads. Extra listeners, pause, resume and cancel all act on the most recent task, and
 * installApk(Context) reuses the path stored by downloadFile.
 */
package com.dordadex.task.update;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.util.Log;

import com.cybefen.clustersdk.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.dordadex.http.constant.Constant;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class Downloader {
    private static final String TAG = "Light.Downloader";
    /**
     * One listener for the singleton's whole life, registered on every new task under
     * NotificationListener's TAG.
     */
    private final NotificationListener notificationListener = new NotificationListener(this);
    private DownloadListener downloadListener;
    private DownloadTask task;
    private String downloadFilePath;
    /**
     * Written only by NotificationListener callbacks, through their weak reference.
     */
    private boolean taskIsRunning;

    public static Downloader getInstance() {
        return Downloader.DownloaderHolder.instance;
    }

    /**
     * Each call replaces task and the stored path, so later pause, resume, cancel and listener
     * calls reach only the newest download.
     */
    public void downloadFile(String apk_url, String filePath, String fileName) {
        downloadFilePath = new File(filePath, fileName).getAbsolutePath();
        // The request is keyed by its URL and carries a header marking it as a file download;
        // save() stores the task with OkDownload before the listener is attached.
        task = OkDownload.request(apk_url, OkGo.<File>get(apk_url).headers(Constant.KEY_IS_DOWNLOAD_FILE, String.valueOf(true)))
                .folder(filePath)
                .fileName(fileName)
                .save()
                .register(notificationListener);
        task.start();

    }

    public void installApk(Context context) {
        installApk(context, downloadFilePath);
    }

    private void installApk(Context context, String filePath) {
        File file = new File(filePath);//获取文件的路径
        // A missing file ends the call silently.
        if (!file.exists()) {
            return;
        }
        // A file that FileUtils rejects as an APK gets a toast instead of an install.
        if (!FileUtils.isApkFile(context, file.getAbsolutePath())) {
            CommonUtils.showToast(context, "下载包的格式不正确");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //兼容7.0安装包需要授予临时读取权
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".myprovider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

        } else {
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive"); //打开安装包路径，向系统发起请求
        }
        // A failure to start the installer, e.g. no activity for the intent, is only printed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers only when a task exists and no listener with the same tag is on it; otherwise it
     * logs which check failed, so a listener set before downloadFile is dropped.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        if (downloadListener != null) {
            if (task != null && !task.listeners.containsKey(downloadListener.tag)) {
                task.register(downloadListener);
            } else {
                Log.d(TAG, "task != null:" + (task != null));
                if (task != null) {
                    Log.d(TAG, "!task.listeners.containsKey(downloadListener.tag):" + !task.listeners.containsKey(downloadListener.tag));
                }
            }
        }
    }

    public void removeDownloadListener(DownloadListener downloadListener) {
        if (task != null && downloadListener != null) {
            Log.e(TAG, "removeDownloadListener " + downloadListener);
            task.unRegister(downloadListener);
        }
    }

    public void pauseDownloadTask() {
        if (task != null) {
            task.pause();
        }
    }

    public void resumeDownloadTask() {
        if (task != null) {
            task.start();
        }
    }

    public void cancelDownloadTask() {
        if (task != null) {
            task.remove(false);
        }
    }

    /**
     * True from the first start or progress callback until finish, error or remove.
     */
    public boolean getTaskRunning() {
        return taskIsRunning;
    }

    public static class NotificationListener extends DownloadListener {
        private static final String TAG = "NotificationListener";
        /**
         * One fixed id, so each notify replaces the same notification.
         */
        private static final int notifyId = 666;
        private final WeakReference<Downloader> downloaderWeakReference;
        private final Application application;
        private NotificationCompat.Builder notificationBuilder;

        public NotificationListener(Downloader downloader) {
            super(TAG);
            downloaderWeakReference = new WeakReference<>(downloader);
            // Read in the constructor, so OkGo must already hold a context when the Downloader
            // singleton is first built.
            application = (Application) OkGo.getInstance().getContext().getApplicationContext();
        }

        @Override
        public void onStart(Progress progress) {
            if (application != null) {
                // From Android 8.0 notifications need a channel; creating one whose id already
                // exists leaves it unchanged, so each start can repeat this.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0 应该去创建通知渠道，该通知属于该渠道
                    String channelId = TAG;//    通道id   可随意写
                    notificationBuilder = new NotificationCompat.Builder(application, channelId);
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, "下载文件", NotificationManager.IMPORTANCE_DEFAULT);//默认重要性
                    notificationChannel.setDescription("下载进度");// 设置通道描述
                    NotificationManager notificationManager = application.getSystemService(NotificationManager.class);// 创建通知渠道
                    notificationManager.createNotificationChannel(notificationChannel);
                } else {
                    notificationBuilder = new NotificationCompat.Builder(application).setDefaults(NotificationCompat.DEFAULT_LIGHTS).setPriority(NotificationCompat.PRIORITY_LOW);
                }
                notificationBuilder.setContentTitle(progress.fileName).setSmallIcon(R.mipmap.ic_floatball);
            }
            setTaskRunning();
        }

        @Override
        public void onProgress(Progress progress) {
            if (application != null) {
                String currentSize = Formatter.formatFileSize(application, progress.currentSize);
                String totalSize = Formatter.formatFileSize(application, progress.totalSize);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(application);
                // Sizes are in bytes, e.g. 5242880 of 10485760 shows a half-full bar with both
                // sizes formatted as text.
                notificationBuilder.setProgress((int) progress.totalSize, (int) progress.currentSize, false).setContentText(currentSize + "/" + totalSize);
                notificationManager.notify(notifyId, notificationBuilder.build());
            }

            // Progress ticks also mark the task running.
            setTaskRunning();
        }

        @Override
        public void onError(Progress progress) {
            setTaskNotRunning();
        }

        @Override
        public void onFinish(File file, Progress progress) {

            if (downloaderWeakReference != null) {
                Downloader downloader = downloaderWeakReference.get();
                if (downloader != null) {
                    // Installation starts as soon as the file is complete, from the path
                    // OkDownload reports.
                    downloader.installApk(application, file.getPath());
                }
            }

            // Relies on onStart having built notificationBuilder; a zero max removes the bar while
            // the text shows completion.
            notificationBuilder.setContentText("下载完成").setProgress(0, 0, false);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(application);
            notificationManager.notify(notifyId, notificationBuilder.build());

            setTaskNotRunning();
        }

        @Override
        public void onRemove(Progress progress) {
            setTaskNotRunning();
        }

        /**
         * Both helpers skip silently when the Downloader is no longer reachable.
         */
        private void setTaskRunning() {
            if (downloaderWeakReference != null) {
                if (downloaderWeakReference.get() != null) {
                    downloaderWeakReference.get().taskIsRunning = true;
                }
            }
        }

        private void setTaskNotRunning() {
            if (downloaderWeakReference != null) {
                if (downloaderWeakReference.get() != null) {
                    downloaderWeakReference.get().taskIsRunning = false;
                }
            }
        }

    }


    private static class DownloaderHolder {
        private static final Downloader instance = new Downloader();
    }
}
