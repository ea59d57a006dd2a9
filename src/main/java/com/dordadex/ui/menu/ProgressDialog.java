/*
 * Polls DownloadManager for one download and mirrors its progress in a bar and a percent label.
 * show(manager, downloadManager, downloadId) stores the manager and id before showing the dialog,
 * and onCreateView posts the first run, so both fields must be set before the view exists. Each
 * run reads the download's row and updates the views. It then dismisses on success or failure, or
 * posts itself again after the period.
 */
package com.dordadex.ui.menu;

import android.app.DownloadManager;
import android.app.FragmentManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.utils.CommonUtils;

/**
 * Shows the progress of one DownloadManager download, read every half second, and closes once it
 * has finished or failed.
 */
public class ProgressDialog extends BaseDialogFragment implements Runnable {

    /**
     * Delay in milliseconds between two status reads.
     */
    private static final long PERIOD_MILLS = 500;

    private DownloadManager downloadManager;
    private long downloadId;
    private ProgressBar progressBar;
    private TextView tvProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(CommonUtils.getLayoutRes("float_dialog_download_progress"), container, false);
        progressBar = rootView.findViewById(CommonUtils.getWidgetRes("pb_download_progress"));
        tvProgress = rootView.findViewById(CommonUtils.getWidgetRes("tv_download_progress"));
        // The first read runs once the view is attached, after the bar and label are bound.
        rootView.post(this);
        return rootView;
    }

    /**
     * run depends on these two fields, so this overload is the way to open the dialog.
     */
    public void show(FragmentManager manager, DownloadManager downloadManager, long downloadId) {
        this.downloadManager = downloadManager;
        this.downloadId = downloadId;
        show(manager, "ProgressDialog");
    }

    @Override
    public void run() {
        // Ends the polling once the fragment is detached, for example after the dismiss below.
        if (!isAdded()) {
            return;
        }
        // Starts as failed, so a null cursor or a missing row closes the dialog instead of polling
        // again.
        int status = DownloadManager.STATUS_FAILED;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Example: 3,000,000 of 12,000,000 bytes gives 25. A total of zero or less shows
                // 0.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                progressBar.setProgress(percent);
                tvProgress.setText("下载中 " + percent + "%");
            }
            cursor.close();
        }
        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
            dismissAllowingStateLoss();
        } else {
            // Pending, running and paused statuses fall here and are read again after
            // PERIOD_MILLS.
            progressBar.postDelayed(this, PERIOD_MILLS);
        }
    }
}
