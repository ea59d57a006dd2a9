/*
 * PLAIN STAND-IN (the Ipaynow plugin, a billing service, is not served): pay() answers the result
 * receiver on the main thread with respCode "02" (cancelled) unless a test has set the next result
 * with setNextResult.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private static volatile ResponseParams nextResult;
    private Activity activity;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    /** For tests: the result the next pay answers. */
    public static void setNextResult(ResponseParams result) {
        nextResult = result;
    }

    public IpaynowPlugin init(Activity activity) {
        this.activity = activity;
        return this;
    }

    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public IpaynowLoading getDefaultLoading() {
        return new IpaynowLoading(activity);
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String orderInfo) {
        Log.d("IpaynowPlugin(stand-in)", "pay " + orderInfo);
        ResponseParams result = nextResult;
        nextResult = null;
        if (result == null) {
            result = new ResponseParams();
            result.respCode = "02";
            result.respMsg = "用户取消支付";
        }
        final ResponseParams answer = result;
        final ReceivePayResult to = receiver;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (to != null) {
                    to.onIpaynowTransResult(answer);
                }
            }
        });
    }

    public void onActivityDestroy() {
        activity = null;
    }
}
