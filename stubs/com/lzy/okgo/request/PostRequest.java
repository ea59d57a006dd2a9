/*
 * REPLACEMENT doing the real work (OkGo is not served): a POST whose params go into a form body.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpMethod;
import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.FormBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder method() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.values.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return new okhttp3.Request.Builder().url(url).method(HttpMethod.POST.toString(), form.build());
    }
}
