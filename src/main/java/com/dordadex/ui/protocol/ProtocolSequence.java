/*
 * Provides one process-wide, one-shot gate: code that must wait for the agreement flow registers a
 * listener, and the flow opens the gate when it finishes.
 */
package com.dordadex.ui.protocol;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;

public class ProtocolSequence {

    /**
     * Count of one and never reset, so after the first countDown every await returns at once and
     * extra countDown calls do nothing.
     */
    private CountDownLatch protocolCdl;

    private ProtocolSequence() {
        protocolCdl = new CountDownLatch(1);
    }

    public static ProtocolSequence getInstance() {
        return Singleton.instance;
    }

    public void protocolHandleFinish() {
        protocolCdl.countDown();
    }

    public void afterProtocolDialogShow(final Activity activity, final WaitProtocolShowListener listener) {
        // Waits on a pool thread so the UI thread never blocks, then posts the listener to the
        // activity's UI thread; an interrupt also falls through to the listener.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    protocolCdl.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.done();
                        }
                    }
                });
            }
        });
    }

    private static class Singleton {
        private final static ProtocolSequence instance = new ProtocolSequence();
    }

    public interface WaitProtocolShowListener {
        void done();
    }
}
