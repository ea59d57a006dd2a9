/*
 * Runs a given task on the main thread eight seconds after startCountDown. One scheduler thread
 * does the waiting, then posts the task to a handler on the main looper.
 */
package com.dordadex.task.bubble;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BubbleDismissTimer {

    private final ScheduledExecutorService executorService;
    private final Handler HANDLER;
    private static final int DEFAULT_TIMEOUT = 8;

    private BubbleDismissTimer() {
        executorService = Executors.newScheduledThreadPool(1);
        HANDLER = new Handler(Looper.getMainLooper());
    }

    private static class Singleton {
        private static final BubbleDismissTimer instance = new BubbleDismissTimer();
    }

    public static BubbleDismissTimer getInstance() {
        return Singleton.instance;
    }

    /**
     * Each call schedules separately and nothing can cancel a countdown, so every started
     * countdown fires.
     */
    public void startCountDown(final Runnable task) {
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                HANDLER.post(task);
            }
        }, DEFAULT_TIMEOUT, TimeUnit.SECONDS);
    }
}
