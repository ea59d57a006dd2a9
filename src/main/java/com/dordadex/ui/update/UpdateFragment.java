/*
 * Shows an update dialog built from an UpdateBean passed in its arguments, with a button that
 * downloads the update package through the shared Downloader and then becomes an install button.
 * The fragment registers a MyDownloadListener with the Downloader on each start and again after
 * starting a download. That listener drives the progress bar and, on finish, swaps the progress
 * area back for the button. The listener reaches the fragment only through a weak reference, so
 * its callbacks do nothing once the fragment has been collected. The close icon marks the update
 * task finished on UpdaterTaskWaiter before dismissing.
 */
package com.dordadex.ui.update;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybefen.clustersdk.bean.UpdateBean;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;
import com.dordadex.task.update.Downloader;
import com.dordadex.task.update.UpdaterTaskWaiter;
import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.utils.AppUtils;
import com.dordadex.utils.CommonUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;

public class UpdateFragment extends BaseDialogFragment {
    private static final String TAG = "Light.UpdateFragment";
    public static final String KEY_UPDATE_BEAN = "update_bean";
    private TextView progressTv;
    private UpdateBean updateBean;
    private ProgressBar pb;
    private LinearLayout progressLl;
    private Button downloadBtn;
    private MyDownloadListener downloadListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        // The dialog is not cancelable, so the user closes it through the close icon, which also
        // reports the task as finished.
        setCancelable(false);

        Bundle args = getArgs();
        if (args != null) {
            Serializable serializableData = args.getSerializable(KEY_UPDATE_BEAN);
            // Missing arguments or a value of another type leave updateBean null. The view then
            // shows no title or content, and the download button has no action.
            if (serializableData instanceof UpdateBean) {
                updateBean = (UpdateBean) serializableData;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new listener is created on every start and handed to the singleton Downloader, so
        // progress is routed to this fragment instance from the time it starts.
        downloadListener = new MyDownloadListener(this, TAG);
        Downloader.getInstance().setDownloadListener(downloadListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(CommonUtils.getLayoutRes("cluster_sdk_dialog_update"), container, false);
        inflateView.findViewById(CommonUtils.getWidgetRes("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdaterTaskWaiter.getInstance().taskFinish();
                dismissAllowingStateLoss();
            }
        });
        TextView titleTv = inflateView.findViewById(CommonUtils.getWidgetRes("titleTv"));
        TextView contentTv = inflateView.findViewById(CommonUtils.getWidgetRes("contentTv"));
        progressLl = inflateView.findViewById(CommonUtils.getWidgetRes("ll_progress"));
        pb = inflateView.findViewById(CommonUtils.getWidgetRes("pb"));
        progressTv = inflateView.findViewById(CommonUtils.getWidgetRes("progress_tv"));
        downloadBtn = inflateView.findViewById(CommonUtils.getWidgetRes("download_btn"));
        if (updateBean != null) {
            titleTv.setText(updateBean.getUpdate_title());
            // Turns literal backslash-n sequences in the content into real line breaks.
            contentTv.setText(updateBean.getUpdate_content().replace("\\n", "\n"));
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package is saved in the app's private files directory, named after the
                    // app plus .apk. The listener is registered again right after starting, and
                    // the button is then swapped for the progress area.
                    Downloader.getInstance().downloadFile(updateBean.getUpdate_link(),
                            getActivity().getFilesDir().getAbsolutePath(),
                            AppUtils.getAppName(getActivity()) + ".apk");
                    Downloader.getInstance().setDownloadListener(downloadListener);
                    downloadBtn.setVisibility(View.GONE);
                    progressLl.setVisibility(View.VISIBLE);
                }
            });
        }
        return inflateView;
    }

    /**
     * Takes a whole percentage and applies it to both the bar and the text, for example 45 shows
     * as 45%.
     */
    public void setProgressUi(int progress) {
        pb.setProgress(progress);
        progressTv.setText(progress + "%");
    }

    private static class MyDownloadListener extends DownloadListener {
        private static final String TAG = "MyDownloadListener";
        /**
         * The reference is weak so that the listener held by the Downloader does not keep the
         * fragment reachable after it closes.
         */
        private WeakReference<UpdateFragment> updateFragmentWeakReference;

        public MyDownloadListener(Object tag) {
            super(tag);
        }

        public MyDownloadListener(UpdateFragment updateFragment, Object tag) {
            this(tag);
            this.updateFragmentWeakReference = new WeakReference<>(updateFragment);
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            final UpdateFragment updateFragment = updateFragmentWeakReference.get();
            if (updateFragment == null) {
                return;
            }
            try {
                // The fraction is scaled to a whole percent and truncated, so 0.456 becomes 45. A
                // result of 0 is skipped, leaving the bar as it was.
                int progressCur = (int) (progress.fraction * 100);
                if (progressCur > 0) {
                    updateFragment.setProgressUi(progressCur);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Progress progress) {
        }

        @Override
        public void onFinish(File file, Progress progress) {
            final UpdateFragment updateFragment = updateFragmentWeakReference.get();
            if (updateFragment == null) {
                return;
            }
            // When the file is done, the button reappears with the install label. Its click now
            // calls installApk with the fragment's activity instead of downloading again.
            updateFragment.downloadBtn.setText("安装");
            updateFragment.downloadBtn.setVisibility(View.VISIBLE);
            updateFragment.progressLl.setVisibility(View.GONE);
            updateFragment.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Downloader.getInstance().installApk(updateFragment.getActivity());
                }
            });
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }
}
