/*
 * Fetches a bubble every two minutes and passes it to BubbleApi and its pop listener. Each handler
 * message hands one pass to the cached pool, which waits up to 20 seconds each for the platform id
 * and token latches. If either value is late, null or empty, the pass asks ClusterSdk again and
 * skips the request. Otherwise it calls HttpManager.getBubble, sending LOGGED_IN on the first
 * request after scheduleTimeout and NOT_LOGIN after a success. Every pass ends in
 * sendEmptyMsgToLooper, which posts the next message under the handler's lock unless cancel set
 * the stop flag.
 */
package com.dordadex.task.bubble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.DataManager;
import com.lzy.okgo.model.Response;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.bean.Bubble;
import com.dordadex.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BubbleTask {

    private static final int WHAT = 0;
    /**
     * 1000 * 60 * 2 = 120,000 ms between passes.
     */
    private static final long TIMEOUT_MILLS = 1000 * 60 * 2;
    private static final String TAG = "BubbleTask";
    /**
     * Bound through the no-argument constructor to the looper of the thread that first calls
     * getInstance.
     */
    private final MyHandler myHandler = new MyHandler(this);
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    private static class Singleton {
        private static final BubbleTask instance = new BubbleTask();
    }

    public static BubbleTask getInstance() {
        return Singleton.instance;
    }

    /**
     * Resets is_login so the first request of each run reports LOGGED_IN, then sends an immediate
     * message; each call made without cancel starts another chain.
     */
    public void scheduleTimeout() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                myHandler.shutdown = false;
                myHandler.is_login = MyHandler.LOGGED_IN;
                myHandler.sendEmptyMessage(WHAT);
            }
        });
    }

    /**
     * Clears pending polls and sets the flag under the handler's lock, so a pass finishing on the
     * pool posts no new poll; a request already on the pool may still finish and deliver its bubble.
     */
    public void cancel() {
        synchronized (myHandler) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler.shutdown = true;
        }
    }

    private static class MyHandler extends Handler {

        private boolean shutdown;
        public static final int LOGGED_IN = 1;
        public static final int NOT_LOGIN = 0;
        /**
         * Sent as-is to getBubble; written by scheduleTimeout's pool thread and by the response
         * callback.
         */
        public int is_login = LOGGED_IN;
        private WeakReference<BubbleTask> bubbleTaskWeakReference;

        public MyHandler(BubbleTask task) {
            bubbleTaskWeakReference = new WeakReference<>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final BubbleTask bubbleTask = bubbleTaskWeakReference.get();
            // If the reference is cleared, no pass runs and nothing is reposted, so polling stops.
            if (bubbleTask != null) {
                bubbleTask.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean platformIdPass = false;
                        boolean platformTokenPass = false;
                        try {
                            // The two waits run in turn, so a pass can block for up to 40 seconds.
                            // If the thread is interrupted during the first wait, both flags stay
                            // false and the id is retried; if it is interrupted during the second,
                            // only the token is retried.
                            platformIdPass = DataManager.getInstance().getPlatformIdCtl().await(20, TimeUnit.SECONDS);
                            platformTokenPass = DataManager.getInstance().getPlatformTokenCtl().await(20, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.w(TAG, "get platform id " + (platformIdPass ? "finish" : "timeout"));
                        Log.w(TAG, "get platform token " + (platformTokenPass ? "finish" : "timeout"));
                        //如果平台id没有获得 获得平台id
                        if (!platformIdPass) {
                            // Retries, then schedules the next pass two minutes out instead of
                            // requesting now.
                            retryGetPlatformId();
                            sendEmptyMsgToLooper();
                            return;
                        }
                        //如果平台令牌没有获得 获得平台令牌
                        if (!platformTokenPass) {
                            retryGetPlatformToken();
                            sendEmptyMsgToLooper();
                            return;
                        }
                        String platform_id = DataManager.getInstance().platformId.getPlatform_game_id();
                        String platform_token = DataManager.getInstance().platformToken.getPlatformToken();
                        // Values read after the latches open are checked again; a null or empty
                        // value takes the same retry path as a timeout.
                        if (platform_id == null || platform_id.isEmpty()) {
                            retryGetPlatformId();
                            sendEmptyMsgToLooper();
                            return;
                        }
                        if (platform_token == null || platform_token.isEmpty()) {
                            retryGetPlatformToken();
                            sendEmptyMsgToLooper();
                            return;
                        }
                        HttpManager.getBubble(Utils.getCompanyName(), Utils.getGameId(), platform_id, is_login, platform_token, new JsonCallback<LzyResponse<Bubble>>() {
                            @Override
                            public void onSuccess(Response<LzyResponse<Bubble>> response) {
                                // Later requests in this run send NOT_LOGIN; a failed reply leaves
                                // LOGGED_IN for the next try.
                                is_login = NOT_LOGIN;
                                Bubble data = response.body().data;
                                BubbleApi.getInstance().setBubble(data);
                                if (BubbleApi.getInstance().getBubblePopListener() != null) {
                                    BubbleApi.getInstance().getBubblePopListener().pop(data);
                                }
                            }
                        });
                        // Scheduled right after the request is sent, so passes are two minutes
                        // apart from dispatch, not from the reply.
                        sendEmptyMsgToLooper();
                    }
                });
            }
        }

        /**
         * Locks the handler just as cancel does, so once cancel returns, no pass that checks the
         * flag posts a new message.
         */
        private synchronized void sendEmptyMsgToLooper() {
            if (!shutdown) {
                this.sendEmptyMessageDelayed(WHAT, TIMEOUT_MILLS);
            }
        }

        private void retryGetPlatformToken() {
            ClusterSdk.getPlatformToken(DordaDexEngine.getEngineInstance().getMyapplication());
        }

        private void retryGetPlatformId() {
            ClusterSdk.getPlatformId(DordaDexEngine.getEngineInstance().getMyapplication());
        }
    }
}
