/*
 * Serves as the base for OkGo callbacks. convertResponse resolves the target type, parses the body
 * with Convert and saves any auth header through UserUtils. onError then sorts a failure by
 * exception class. Subclasses override only the hooks they need, and every default hook just logs.
 */
package com.dordadex.http.update;

import android.text.TextUtils;
import android.util.Log;

import com.dordadex.http.constant.Constant;
import com.dordadex.http.update.bean.IdentifyFailedResult;
import com.dordadex.http.update.bean.LoginFailedResult;
import com.dordadex.http.update.bean.VerifyingLoginResult;
import com.dordadex.user.UserUtils;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Parses the body with Gson into T (taken from the subclass's type argument) and turns a failed
 * call into exactly one of the typed hooks or onError(message, code). onFinish comes last.
 */
public abstract class JsonCallback<T> implements Callback<T> {
    private static final String TAG = "JsonCallback";
    private Class<T> clazz;

    /**
     * Needs a subclass that names T directly, as in new JsonCallback<SimpleResponse>() {}. Its
     * generic superclass is then JsonCallback<SimpleResponse>, and that first type argument
     * becomes the target.
     */
    public JsonCallback() {
    }

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        Type type = clazz != null ? clazz : ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        ResponseBody body = response.body();
        // A missing body gives null data rather than an error.
        T data = body == null ? null : Convert.<T>fromJson(body.charStream(), type);
        // 更新Token
        String auth = response.header(Constant.KEY_HTTP_AUTH_HEADER);
        // Parsing runs first, so a body Gson rejects throws before the header is saved. An empty
        // or missing header leaves the stored auth untouched.
        if (!TextUtils.isEmpty(auth)) {
            UserUtils.saveAuth(auth);
        }
        return data;
    }

    @Override
    public void onError(Response<T> response) {
        Throwable e = response.getException();
        // LoginIllegalResponseException extends IllegalResponseException, so it must be tested
        // before the generic branch, or it would land in onError.
        if (e instanceof LoginIllegalResponseException) {
            onLoginException(((LoginIllegalResponseException) e).getVerifyingLoginResult());
        } else if (e instanceof LoginFailedResponseException) {
            onLoginFailedException(((LoginFailedResponseException) e).getLoginFailedResult());
        } else if (e instanceof IdentifyIllegalResponseException) {
            onIdentifyFailedException(((IdentifyIllegalResponseException) e).getIdentifyFailedResult());
        } else if (e instanceof IllegalResponseException) {
            // "message###code": the message is the text before the separator.
            String text = e.getMessage();
            // For example, "token expired###401" gives onError("token expired", 401).
            onError(text.substring(0, text.indexOf("###")), ((IllegalResponseException) e).getCode());
        } else {
            // With no exception the message is null, and an exception without a message uses its
            // toString; both cases pass code -1.
            onError(e == null ? null : e.getMessage() != null ? e.getMessage() : e.toString(), -1);
        }
    }

    /**
     * Subclasses override this to act on the plain message and code.
     */
    public void onError(String msg, int code) {
        Log.e(TAG, "onError: " + msg + " code=" + code);
    }

    public void onLoginException(VerifyingLoginResult verifyingLoginResult) {
        Log.d(TAG, "onLoginException");
    }

    public void onLoginFailedException(LoginFailedResult loginFailedResult) {
        Log.d(TAG, "onLoginFailedException");
    }

    public void onIdentifyFailedException(IdentifyFailedResult identifyFailedResult) {
        Log.d(TAG, "onIdentifyFailedException");
    }

    @Override
    public void onFinish() {
    }
}
