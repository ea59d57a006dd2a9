/*
 * REPLACEMENT doing the real work (OkGo is not served): a GET whose params go into the query string.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpMethod;
import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder method() {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.values.entrySet()) {
            query.addQueryParameter(e.getKey(), e.getValue());
        }
        return new okhttp3.Request.Builder().url(query.build()).method(HttpMethod.GET.toString(), null);
    }
}
