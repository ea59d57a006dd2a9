/*
 * REPLACEMENT doing the real work (OkGo is not served): logs each request and response (line,
 * headers and, at Level.BODY, text bodies) through android.util.Log under the tag, at the priority
 * of the java.util.logging colour level given (SEVERE error, WARNING warn, INFO info, else debug).
 */
package com.lzy.okgo.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {
    /**
     * This stub has only NONE and BODY, unlike OkGo, whose Level also offers BASIC and HEADERS.
     */
    public enum Level { NONE, BODY }

    private final String tag;
    private Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        this.tag = tag;
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder out = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url())
                .append('\n').append(request.headers());
        if (request.body() != null && isText(request.body().contentType())) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            out.append(buffer.readUtf8()).append('\n');
        }
        log(out.toString());
        Response response = chain.proceed(request);
        out = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.request().url())
                .append('\n').append(response.headers());
        if (response.body() != null && isText(response.body().contentType())) {
            out.append(response.peekBody(1024 * 1024).string());
        }
        log(out.toString());
        return response;
    }

    /**
     * This stub writes to android.util.Log and maps colorLevel to a priority, whereas OkGo logs
     * through a java.util.logging Logger at colorLevel.
     */
    private void log(String message) {
        int level = colorLevel.intValue();
        Log.println(level >= 1000 ? Log.ERROR : level >= 900 ? Log.WARN : level >= 800 ? Log.INFO : Log.DEBUG, tag, message);
    }

    private static boolean isText(MediaType type) {
        return type != null && (type.type().equals("text") || type.subtype().contains("json")
                || type.subtype().contains("xml") || type.subtype().contains("form"));
    }
}
