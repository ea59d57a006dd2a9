/*
 * Polls a server endpoint every five minutes and passes each answer to the listener held by
 * ObtainDynamicContentApi: onShow on success and onDismiss on error. scheduleTimeout clears the
 * stop flag and sends the first message from a pool thread. Each handled message sends the request
 * and then posts the next message five minutes later, unless cancel has set the flag under the
 * handler's lock.
 */
package com.dordadex.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.SimpleResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ObtainDynamicContentTask {


    private static final String TAG = "Cluster.ObtainDynamicContentTask";

    private static final int WHAT = 0;

    /**
     * 1000 * 60 * 5 = 300,000 ms between polls; the int product fits easily before it is widened
     * to long.
     */
    private static final long TIMEOUT_MILLS = 1000 * 60 * 5;

    /**
     * Built with the singleton through Handler's no-argument constructor, so it runs on the looper
     * of the thread that first calls getInstance. That thread must have a looper, such as the main
     * thread, or construction throws.
     */
    private final MyHandler myHandler = new MyHandler();
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    private ObtainDynamicContentTask() {
    }


    private static class ObtainDynamicContentTaskHolder {
        private static final ObtainDynamicContentTask instance = new ObtainDynamicContentTask();
    }

    public static ObtainDynamicContentTask getInstance() {
        return ObtainDynamicContentTaskHolder.instance;
    }

    /**
     * Each call sends its own immediate message, so calling it again without cancel starts a
     * second chain of polls.
     */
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
     * Removes pending polls and sets the flag under the handler's lock, so a handleMessage already
     * running does not post the next one.
     */
    public void cancel() {
        synchronized (myHandler) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler.shutdown = true;
        }
    }

    private static class MyHandler extends Handler {

        private boolean shutdown;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The request is asynchronous, so the next poll below is timed from when this request
            // is sent, not from its reply.
            OkGo.<SimpleResponse>post(HttpConstants.DYNAMIC_CONTENT_SHOW_OR_NOT)
                    .execute(new JsonCallback<SimpleResponse>() {
                        @Override
                        public void onSuccess(Response<SimpleResponse> response) {
                            Log.w(TAG, "dynamic content show");
                            if (ObtainDynamicContentApi.getInstance().getListener() != null) {
                                ObtainDynamicContentApi.getInstance().getListener().onShow();
                            }

                        }

                        @Override
                        public void onError(String msg, int code) {
                            super.onError(msg, code);
                            if (ObtainDynamicContentApi.getInstance().getListener() != null) {
                                ObtainDynamicContentApi.getInstance().getListener().onDismiss();
                            }

                        }

                    });
            synchronized (this) {
                if (!shutdown) {
                    this.sendEmptyMessageDelayed(WHAT, TIMEOUT_MILLS);
                }
            }
        }
    }


}
