/*
 * REPLACEMENT doing the real work (OkGo is not served): a request builder over OkHttp 3. The
 * common headers are copied when the builder is made, so later changes to them don't reach it;
 * per-request headers override them; null values are skipped. execute() runs the call
 * asynchronously and delivers onStart -> convertResponse (network thread) -> onSuccess | onError ->
 * onFinish on the main looper. retryCount(n) re-sends up to n times, but only when no response
 * arrived (a network failure), never after the server answered (e.g. an interceptor threw).
 * A cancelled request delivers only onFinish.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    private static final List<Request<?, ?>> RUNNING = new CopyOnWriteArrayList<>();

    protected final String url;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final HttpParams params = new HttpParams();
    private Object tag;
    /**
     * Zero unless retryCount is called; OkGo starts each request at its global retry count, three
     * by default.
     */
    private int retryCount;
    private volatile boolean canceled;
    private volatile Call call;

    protected Request(String url) {
        this.url = url;
        headers.put(OkGo.getInstance().getCommonHeaders());
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(HttpParams more) {
        return params(more.values);
    }

    public R params(Map<String, String> more) {
        for (Map.Entry<String, String> e : more.entrySet()) {
            params.put(e.getKey(), e.getValue());
        }
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return (R) this;
    }

    /** The OkHttp request of the method, url, params and headers as they are now. */
    protected abstract okhttp3.Request.Builder method();

    public okhttp3.Request build() {
        okhttp3.Request.Builder builder = method();
        for (Map.Entry<String, String> e : headers.copy().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    public void execute(final Callback<T> callback) {
        final okhttp3.Request request = build();
        RUNNING.add(this);
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                send(request, callback, retryCount);
            }
        });
    }

    private void send(final okhttp3.Request request, final Callback<T> callback, final int retriesLeft) {
        if (canceled) {
            deliver(callback, null, null);
            return;
        }
        final AtomicBoolean answered = new AtomicBoolean();
        call = OkGo.getInstance().getOkHttpClient().newBuilder().addNetworkInterceptor(chain -> {
            okhttp3.Response response = chain.proceed(chain.request());
            answered.set(true);
            return response;
        }).build().newCall(request);
        if (canceled) {
            call.cancel();
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (!canceled && !answered.get() && retriesLeft > 0) {
                    send(request, callback, retriesLeft - 1);
                } else {
                    deliver(callback, null, e);
                }
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                T body = null;
                Throwable error = null;
                try {
                    body = callback.convertResponse(raw);
                } catch (Throwable t) {
                    error = t;
                } finally {
                    raw.close();
                }
                deliver(callback, body, error);
            }
        });
    }

    private void deliver(final Callback<T> callback, final T body, final Throwable error) {
        onMain(new Runnable() {
            @Override
            public void run() {
                RUNNING.remove(Request.this);
                try {
                    if (!canceled) {
                        if (error == null) {
                            callback.onSuccess(new Response<>(body, null));
                        } else {
                            callback.onError(new Response<T>(null, error));
                        }
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** Cancels the running requests of the tag (all of them for null). */
    public static void cancel(Object tag) {
        for (Request<?, ?> request : RUNNING) {
            if (tag == null || tag.equals(request.tag)) {
                request.canceled = true;
                Call c = request.call;
                if (c != null) {
                    c.cancel();
                }
            }
        }
    }
}
