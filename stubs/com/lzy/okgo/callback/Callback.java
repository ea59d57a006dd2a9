/*
 * REPLACEMENT doing the real work (OkGo is not served): the callback of a request. Delivered on
 * the main looper in the order onStart -> convertResponse (on the network thread) ->
 * onSuccess | onError -> onFinish.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
