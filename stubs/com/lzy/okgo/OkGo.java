/*
 * REPLACEMENT doing the real work (the OkGo library is not served): the entry point of the HTTP
 * client over OkHttp 3. Holds the application, the OkHttpClient and the common headers (copied into
 * each request when it is built), makes GET/POST request builders and cancels requests by tag.
 */
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private Application context;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private final HttpHeaders commonHeaders = new HttpHeaders();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    /**
     * Null until init is called, unlike OkGo, which throws here asking for init first.
     */
    public Context getContext() {
        return context;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Adds or replaces common headers; requests built afterwards carry them. */
    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.put(headers);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    /** Cancelled requests deliver no onSuccess/onError, only onFinish (so callers' clean-up still runs). */
    public void cancelTag(Object tag) {
        Request.cancel(tag);
    }

    public void cancelAll() {
        Request.cancel(null);
    }
}
