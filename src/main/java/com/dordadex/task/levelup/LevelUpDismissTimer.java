/*
 * Runs a given task on the main thread after a fixed delay, using a one-thread scheduler for the
 * wait and a main-looper Handler for delivery.
 */
package com.dordadex.task.levelup;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LevelUpDismissTimer {
    /**
     * Delay in seconds, so a task passed to startCountDown runs about eight seconds after the
     * call.
     */
    private static final int DEFAULT_TIMEOUT = 8;
    private final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);

    private final Handler HANDLER = new Handler(Looper.getMainLooper());

    private LevelUpDismissTimer() {

    }

    public static LevelUpDismissTimer getInstance() {
        return LevelUpDismissTimer.Singleton.instance;
    }

    /**
     * Each call schedules its own run; nothing here cancels earlier ones.
     */
    public void startCountDown(final Runnable task) {
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                HANDLER.post(task);
            }
        }, DEFAULT_TIMEOUT, TimeUnit.SECONDS);
    }


    private static class Singleton {
        private static final LevelUpDismissTimer instance = new LevelUpDismissTimer();
    }
}
