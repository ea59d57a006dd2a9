/*
 * Installs itself once as the process default handler. On a crash it logs the stack trace and
 * posts it to the crash upload endpoint through OkGo. It then blocks the crashing thread for at
 * most three seconds waiting for a response, and finally passes the crash to the earlier handler
 * if there was one.
 */
package com.cybefen.clustersdk.utils;

import android.content.Context;
import android.util.Log;

import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.SimpleResponse;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Uploads the stack trace of an uncaught exception, then hands the crash to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Skips when already installed. Without this, a repeated init would save this handler as
        // defaultHandler, and the chain would call back into itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        Log.e(TAG, trace.toString());
        // The answer is awaited (briefly) on this thread, since the process ends after the handler.
        final CountDownLatch answered = new CountDownLatch(1);
        OkGo.<SimpleResponse>post(HttpConstants.UPLOAD_CRASH)
                .params("content", trace.toString())
                .execute(new JsonCallback<SimpleResponse>() {
                    @Override
                    public SimpleResponse convertResponse(okhttp3.Response response) throws Throwable {
                        // Counted down as soon as a response reaches conversion, before the body
                        // is parsed, so the wait ends when the server answers. A request that gets
                        // no response never reaches this point, and the wait runs the full three
                        // seconds.
                        answered.countDown();
                        return super.convertResponse(response);
                    }

                    @Override
                    public void onSuccess(Response<SimpleResponse> response) {
                    }
                });
        try {
            answered.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still falls through to the earlier handler.
            Thread.currentThread().interrupt();
        }
        // Null when no handler was installed before init; the crash then ends here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
