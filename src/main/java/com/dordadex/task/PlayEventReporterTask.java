/*
 * Reports play time to a duration endpoint every five minutes while running. Each handler message
 * hands one report to the cached pool, which signs the current time, waits up to 20 seconds for
 * the platform token and posts the report. If the token is not ready, it asks ClusterSdk for a new
 * one and skips that report. The handler then posts the next message five minutes later, unless
 * cancel has set the stop flag under the handler's lock.
 */
package com.dordadex.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.DataManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.constant.Constant;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.DeviceUtils;
import com.dordadex.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PlayEventReporterTask {

    private static final int WHAT = 0;
    private static final long TIMEOUT_MILLS = 1000 * 60 * 5;

    /**
     * Holds the task only weakly, and like any no-argument Handler it is bound to the looper of
     * the thread that first calls getInstance.
     */
    private final MyHandler myHandler = new MyHandler(this);
    /**
     * Runs both the first send and every report, so the 20-second token wait blocks a pool thread
     * and never the handler's looper.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    private PlayEventReporterTask() {
    }

    private static class PlayEventReporterTaskHolder{
        private static final PlayEventReporterTask instance = new PlayEventReporterTask();
    }

    public static PlayEventReporterTask getInstance() {
        return PlayEventReporterTaskHolder.instance;
    }

    public void scheduleTimeout() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                myHandler.shutdown = false;
                myHandler.sendEmptyMessage(WHAT);
            }
        });
    }

    /**
     * Stops future reports only; a report already on the pool still waits for the token and sends.
     */
    public void cancel() {
        synchronized (myHandler) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler.shutdown = true;
        }
    }

    private static class MyHandler extends Handler {
        private boolean shutdown;
        private final WeakReference<PlayEventReporterTask> playEventReporterTaskWeakReference;

        public MyHandler(PlayEventReporterTask task){
            playEventReporterTaskWeakReference = new WeakReference<>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final PlayEventReporterTask task = playEventReporterTaskWeakReference.get();
            if (task != null){
                task.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        String gameId = Utils.getGameId();
                        // Seconds since the epoch; the same string is sent as time and signed.
                        long time = System.currentTimeMillis() / 1000;
                        String timeStr = time + "";
                        // Joins the timestamp and a fixed key with a comma, so a time string of
                        // "1234" yields "1234,<key>"; sign is the MD5 of that text from
                        // DeviceUtils.
                        String signSource = timeStr + "," + "YOUR_SIGN_KEY";
                        String sign_result = DeviceUtils.toMD5(signSource);
                        String user_token = UserUtils.getUserToken();

                        try {
                            // await returns true once the token latch has reached zero and false
                            // after 20 seconds without it, which decides between sending and
                            // retrying.
                            if (DataManager.getInstance().getPlatformTokenCtl().await(20, TimeUnit.SECONDS)) {
                                String platform_token = DataManager.getInstance().platformToken.getPlatformToken();
                                OkGo.<SimpleResponse>post("https://data.gamesdk.example/currency/v1/user/duration")
                                        .headers(Constant.KEY_HTTP_AUTH_HEADER, platform_token)
                                        .params("ml_game_id", gameId)
                                        .params("time", timeStr)
                                        .params("sign", sign_result)
                                        .params("system", Utils.getCompanyName())
                                        .params("systoken", user_token)
                                        .execute(new JsonCallback<SimpleResponse>() {
                                            @Override
                                            public void onSuccess(Response<SimpleResponse> response) {

                                            }
                                        });
                            }else{
                                // No report is sent for this period; the token request starts
                                // again, and the next message five minutes later tries once more.
                                retryGetPlatformToken();
                            }
                        } catch (InterruptedException e) {
                            // An interrupted wait drops this report without a retry, but the
                            // repost below does not depend on this thread, so polling goes on.
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Runs right after the report is handed off, even when the task reference was cleared,
            // so periods are timed from dispatch.
            synchronized (this) {
                if (!shutdown) {
                    this.sendEmptyMessageDelayed(WHAT, TIMEOUT_MILLS);
                }
            }
        }

        private void retryGetPlatformToken(){
            ClusterSdk.getPlatformToken(DordaDexEngine.getEngineInstance().getMyapplication());
        }
    }
}
