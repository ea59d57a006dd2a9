/*
 * Lets callers wait for the update check to finish: await parks a pool thread on a one-count latch
 * and taskFinish opens it.
 */
package com.dordadex.task.update;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class UpdaterTaskWaiter {
    /**
     * Count 1 and never reset, so the first taskFinish releases every current waiter and any later
     * await returns at once.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    private UpdaterTaskWaiter() {

    }

    public static UpdaterTaskWaiter getInstance() {
        return UpdaterTaskWaiter.Singleton.instance;
    }


    /**
     * @param isMainThread 表示回调done时的线程
     */
    public void await(final WaitListener waitListener, final boolean isMainThread) {
        // Each pending await holds one AsyncTask pool thread until release.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (waitListener != null) {
                    // True posts done to the main looper; false runs it on the pool thread.
                    if (isMainThread) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                waitListener.done();
                            }
                        });
                    } else {
                        waitListener.done();
                    }
                }
            }
        });
    }

    /**
     * Calls after the first have no effect.
     */
    public void taskFinish() {
        countDownLatch.countDown();
    }

    private static class Singleton {
        private static final UpdaterTaskWaiter instance = new UpdaterTaskWaiter();
    }


    public interface WaitListener {
        void done();
    }

}
