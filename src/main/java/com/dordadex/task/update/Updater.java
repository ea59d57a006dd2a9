/*
 * Asks the update endpoint whether to prompt, then either shows UpdateFragment in the given
 * activity or releases UpdaterTaskWaiter. A running download short-circuits the check with a
 * toast, and no request is sent.
 */
package com.dordadex.task.update;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.cybefen.clustersdk.bean.UpdateBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.ui.update.UpdateFragment;
import com.dordadex.utils.CommonUtils;

public class Updater {
    private static final String TAG = "Updater";
    private Updater() {

    }

    public static Updater getInstance() {
        return Updater.Singleton.instance;
    }

    public void checkSDKUpdate(final Activity activity) {
        // Reads the flag NotificationListener maintains; taskFinish is not called on this branch.
        if (Downloader.getInstance().getTaskRunning()) {
            CommonUtils.showToast(activity, "下载中，下拉通知中心可查看进度");
            return;
        }

        // A POST with no parameters; the callback decides between prompting and releasing waiters.
        OkGo.<LzyResponse<UpdateBean>>post("https://api.sdkupdate.example/sdk/v1/update/game/pop")
                .execute(new JsonCallback<LzyResponse<UpdateBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<UpdateBean>> response) {
                        UpdateBean data = response.body().data;
                        // Null data or a false update_pop counts as already up to date.
                        if (data != null && data.isUpdate_pop()) { //弹出更新
                            Bundle args = new Bundle();
                            args.putSerializable(UpdateFragment.KEY_UPDATE_BEAN, data);
                            FragmentManager fragmentManager = activity.getFragmentManager();
                            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
                            UpdateFragment updateFragment = new UpdateFragment();
                            updateFragment.setArgs(args);
                            beginTransaction.add(updateFragment, "UpdateFragment");
                            // commitAllowingStateLoss lets the commit go through even after the
                            // activity saved its state, where commit would throw; taskFinish is
                            // not called on this path.
                            beginTransaction.commitAllowingStateLoss();
                        } else {
                            Log.i(TAG, "已是最新版本");
                            // Opening the latch lets every waiter's done run.
                            UpdaterTaskWaiter.getInstance().taskFinish();
                        }

                    }

                    @Override
                    public void onError(String msg, int errorCode) {
                        super.onError(msg, errorCode);
                        // Errors show the message and release waiters too, so they are not left
                        // blocked by a failed check.
                        CommonUtils.showToast(activity, msg);
                        UpdaterTaskWaiter.getInstance().taskFinish();
                    }
                });
    }

    private static class Singleton {
        private static final Updater instance = new Updater();
    }
}
