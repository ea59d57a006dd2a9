/*
 * Polls a grade-strategy endpoint every 120 seconds and forwards new level-ups to the listener
 * held by LevelUpApi. scheduleTimeout starts the loop with an immediate message to MyHandler, and
 * each handled message re-posts itself while the blocking work runs on a cached pool. That work
 * waits for the platform id and token, asks ClusterSdk to retry when either is missing, then posts
 * the report. The last returned grade and the is_login flag carry over between polls, and cancel
 * ends the loop.
 */
package com.dordadex.task.levelup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.DataManager;
import com.cybefen.clustersdk.bean.LevelUpBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.constant.Constant;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class LevelUpTask {
    public static final int NOT_LOGIN = 0;
    public static final int LOGGED_IN = 1;
    /**
     * Starts as LOGGED_IN and is reset to it by scheduleTimeout; the first successful response
     * sets NOT_LOGIN, so only the first report after a start sends 1.
     */
    public int is_login = LOGGED_IN;

    /**
     * 1000 * 120 = 120000 ms between polls.
     */
    private static final long TIMEOUT_MILLS = 1000 * 120;//120秒上报检测一次
    private static final int WHAT = 0;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread
     * whose first getInstance call creates the singleton; that thread must have one.
     */
    private final MyHandler myHandler = new MyHandler(this);
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    private LevelUpTask() {

    }

    public static LevelUpTask getInstance() {
        return LevelUpTask.LevelUpTaskHolder.instance;
    }


    public void scheduleTimeout() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Gives the pool thread a Looper if it lacks one; the message itself is queued on
                // myHandler's own Looper.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                myHandler.shutdown = false;
                is_login = LOGGED_IN;
                myHandler.sendEmptyMessage(WHAT);
            }
        });
    }

    public void cancel() {
        // Resetting here makes the next started loop report grade 0.
        myHandler.grade = 0;
        // Removing messages and raising shutdown under the handler's lock keeps the synchronized
        // sendEmptyMsgToLooper from queuing another poll between the two steps.
        synchronized (myHandler) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler.shutdown = true;
        }
    }

    private static class MyHandler extends Handler {
        private boolean shutdown;
        /**
         * Grade last returned by the server, sent with the next report.
         */
        private int grade = 0;
        private final WeakReference<LevelUpTask> levelUpTaskWeakReference;

        public MyHandler(LevelUpTask levelUpTask) {
            levelUpTaskWeakReference = new WeakReference<>(levelUpTask);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LevelUpTask levelUpTask = levelUpTaskWeakReference.get();
            if (levelUpTask != null) {
                // Runs off the handler thread because each latch wait can block up to 20 seconds,
                // 40 in all.
                levelUpTask.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean platformIdPass = false;
                        boolean platformTokenPass = false;

                        try {
                            platformIdPass = DataManager.getInstance().getPlatformIdCtl().await(20, TimeUnit.SECONDS);
                            platformTokenPass = DataManager.getInstance().getPlatformTokenCtl().await(20, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // A failed pass only asks again; handleMessage has already posted the
                        // next poll.
                        if (!platformIdPass) {
                            retryGetPlatformId();
                            return;
                        }

                        if (!platformTokenPass) {
                            retryGetPlatformToken();
                            return;
                        }

                        String platform_game_id = DataManager.getInstance().platformId.getPlatform_game_id();
                        String platformToken = DataManager.getInstance().platformToken.getPlatformToken();

                        // Even after both latches open, a null or empty value triggers the same
                        // retries.
                        if (platform_game_id == null || platform_game_id.isEmpty()) {
                            retryGetPlatformId();
                            return;
                        }
                        if (platformToken == null || platformToken.isEmpty()) {
                            retryGetPlatformToken();
                            return;
                        }

                        // Sends the token as the auth header along with the game id, the is_login
                        // flag and the last grade.
                        OkGo.<LzyResponse<LevelUpBean>>post("https://data.levelstats.example/currency/v1/user/grade/strategy")
                                .headers(Constant.KEY_HTTP_AUTH_HEADER, platformToken)
                                .params("game_id", platform_game_id)
                                .params("is_login", levelUpTask.is_login)
                                .params("grade", grade)
                                .execute(new JsonCallback<LzyResponse<LevelUpBean>>() {
                                    @Override
                                    public void onSuccess(Response<LzyResponse<LevelUpBean>> response) {
                                        LevelUpBean levelUpBean = response.body().data;
                                        // Storing the returned grade means the next report carries
                                        // it, e.g. a response with grade 5 makes the following
                                        // poll post grade 5.
                                        grade = levelUpBean.getGrade();
                                        levelUpTask.is_login = NOT_LOGIN;//上报过一次之后将is_login字段置0，之后取is_login=0的字段

                                        // The listener runs only when one is registered and the
                                        // server flags the grade as new.
                                        if (LevelUpApi.getInstance().getLevelUpPopListener() != null && levelUpBean.isIs_new()) {
                                            LevelUpApi.getInstance().getLevelUpPopListener().pop(levelUpBean);
                                        }
                                    }
                                });

                    }
                });

            }
            // Re-posts for every message, whether or not a request was made or succeeded, so
            // polling continues until cancel sets shutdown.
            sendEmptyMsgToLooper();
        }

        private synchronized void sendEmptyMsgToLooper() {
            if (!shutdown) {
                sendEmptyMessageDelayed(WHAT, TIMEOUT_MILLS);
            }
        }

        /**
         * Asks ClusterSdk to fetch the token again; the current pass has already returned, and the
         * next poll checks again.
         */
        private void retryGetPlatformToken() {
            ClusterSdk.getPlatformToken(DordaDexEngine.getEngineInstance().getMyapplication());//重试
        }


        /**
         * Same retry for the platform id, using the engine's application.
         */
        private void retryGetPlatformId() {
            ClusterSdk.getPlatformId(DordaDexEngine.getEngineInstance().getMyapplication());//重试
        }
    }


    private static class LevelUpTaskHolder {
        private static final LevelUpTask instance = new LevelUpTask();
    }
}
