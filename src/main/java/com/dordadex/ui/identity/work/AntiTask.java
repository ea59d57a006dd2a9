/*
 * Runs a repeating anti-addiction check. scheduleTimeout starts a loop in which the shared handler
 * asks the server for the indulge status, passes any answer flagged for notification to the
 * listener held by AntiApi, and posts itself again five minutes later. cancel drops pending
 * messages and sets the shutdown flag so a message already being handled does not re-arm the loop.
 * One instance is shared through a lazy holder.
 */
package com.dordadex.ui.identity.work;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lzy.okgo.model.Response;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.bean.Indulge;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 防沉迷心跳：登录后定时查询防沉迷状态，需要提示时交给 AntiPopListener
 */
public class AntiTask {

    private static final int WHAT = 0;

    /**
     * 1000 × 60 × 5 = 300000 ms, five minutes between queries; the first query runs without delay.
     */
    private static final long TIMEOUT_MILLS = 1000 * 60 * 5;

    /**
     * Created with Handler's no-argument constructor, so its messages run on the looper of the
     * thread that first calls getInstance.
     */
    private final MyHandler myHandler = new MyHandler();
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    private AntiTask() {
    }

    private static class AntiTaskHolder {
        private static final AntiTask instance = new AntiTask();
    }

    public static AntiTask getInstance() {
        return AntiTaskHolder.instance;
    }

    public void scheduleTimeout() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // Cleared before sending, so a scheduleTimeout after cancel lets the loop re-arm
                // itself again.
                myHandler.shutdown = false;
                myHandler.sendEmptyMessage(WHAT);
            }
        });
    }

    public void cancel() {
        // Passing null removes every pending message, including a queued five-minute re-post.
        myHandler.removeCallbacksAndMessages(null);
        myHandler.shutdown = true;
    }

    private static class MyHandler extends Handler {

        private boolean shutdown;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The next query is scheduled right after this call and does not wait for the
            // callback.
            HttpManager.indulge(new JsonCallback<LzyResponse<Indulge>>() {
                @Override
                public void onSuccess(Response<LzyResponse<Indulge>> response) {
                    Indulge indulge = response.body().data;
                    // Nothing is shown when data is null, shouldNotify is false or no listener is
                    // registered; only the success path is overridden here.
                    if (indulge != null && indulge.isShouldNotify() && AntiApi.getInstance().getAntiPopListener() != null) {
                        AntiApi.getInstance().getAntiPopListener().pop(indulge);
                    }
                }
            });
            if (!shutdown) {
                this.sendEmptyMessageDelayed(WHAT, TIMEOUT_MILLS);
            }
        }
    }
}
