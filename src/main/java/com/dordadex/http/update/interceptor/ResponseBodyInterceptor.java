/*
 * Base OkHttp interceptor that reads a response body as text and passes it, with the request URL,
 * to the subclass hook. GET requests whose download header is "true" are returned untouched, as
 * are responses without a body or with a zero length; gzip bodies are inflated first.
 */
package com.dordadex.http.update.interceptor;

import com.dordadex.http.constant.Constant;
import com.lzy.okgo.model.HttpMethod;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public abstract class ResponseBodyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        Response response = chain.proceed(request);
        if (request.method().equals(HttpMethod.GET.toString()) && Boolean.parseBoolean(request.header(Constant.KEY_IS_DOWNLOAD_FILE))) {
            return response;
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return response;
        }
        long contentLength = responseBody.contentLength();
        BufferedSource source = responseBody.source();
        // Requesting Long.MAX_VALUE buffers the whole body without consuming it, so the response
        // can still be read downstream.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        if ("gzip".equals(response.headers().get("Content-Encoding"))) {
            // Cloning leaves the compressed bytes in the source buffer, and the inflated text is
            // built in a fresh buffer.
            GzipSource gzippedResponseBody = new GzipSource(buffer.clone());
            buffer = new Buffer();
            buffer.writeAll(gzippedResponseBody);
        }
        Charset charset;
        MediaType contentType = responseBody.contentType();

        // charset(UTF_8) returns UTF-8 when the type names no charset, so the else branch only
        // runs when there is no Content-Type.
        if (contentType != null && contentType.charset(StandardCharsets.UTF_8) != null) {
            charset = contentType.charset(StandardCharsets.UTF_8);
        } else {
            charset = StandardCharsets.UTF_8;
        }
        // An unknown length is -1, so only an explicit zero skips the hook, and reading a clone
        // leaves the buffered body intact.
        return contentLength != 0 && charset != null ? intercept(response, url, buffer.clone().readString(charset)) : response;
    }

    abstract Response intercept(Response response, String url, String body) throws IOException;
}
