/*
 * PLAIN STAND-IN (Tencent YSDK, Tencent sign-in and billing, is not served). Lifecycle calls are
 * only logged and recorded in calls. The login record is empty (flag != 0, getLoginRecord returns
 * 0) until login(platform) is made, which fills it and tells the UserListener on the main thread;
 * logout() clears it. isPlatformInstalled answers setPlatformInstalled (default false). recharge
 * answers cancelled (ret 1, flag 4001, payState 1) unless a test has set the next result with
 * setNextPayResult.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YSDKApi {
    private static final String TAG = "YSDKApi(stand-in)";
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    private static volatile UserLoginRet record;
    private static volatile UserListener userListener;
    private static volatile boolean platformInstalled;
    private static volatile PayRet nextPayResult;

    private static void record(String call) {
        calls.add(call);
        Log.d(TAG, call);
    }

    public static void onCreate(Activity activity) {
        record("onCreate");
    }

    public static void onResume(Activity activity) {
        record("onResume");
    }

    public static void onPause(Activity activity) {
        record("onPause");
    }

    public static void onStop(Activity activity) {
        record("onStop");
    }

    public static void onDestroy(Activity activity) {
        record("onDestroy");
    }

    public static void onRestart(Activity activity) {
        record("onRestart");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void handleIntent(Intent intent) {
        record("handleIntent " + intent);
    }

    public static void setPlatformInstalled(boolean installed) {
        platformInstalled = installed;
    }

    public static boolean isPlatformInstalled(ePlatform platform) {
        return platformInstalled;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void login(ePlatform platform) {
        record("login " + platform);
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 0;
        ret.platform = platform.val();
        ret.open_id = "standin-openid-" + platform.name().toLowerCase();
        ret.pf = "standin-pf";
        ret.pf_key = "standin-pfkey";
        ret.accessToken = "standin-access-" + platform.name().toLowerCase();
        ret.payToken = "standin-pay-" + platform.name().toLowerCase();
        record = ret;
        final UserLoginRet notice = new UserLoginRet();
        getLoginRecord(notice);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(notice);
                }
            }
        });
    }

    public static void logout() {
        record("logout");
        record = null;
    }

    /** Fills ret with the login record; returns its platform (1 QQ, 2 WeChat) or 0 when there is none. */
    public static int getLoginRecord(UserLoginRet ret) {
        UserLoginRet r = record;
        if (r == null) {
            ret.flag = 3100;
            return 0;
        }
        ret.flag = r.flag;
        ret.platform = r.platform;
        ret.open_id = r.open_id;
        ret.pf = r.pf;
        ret.pf_key = r.pf_key;
        ret.accessToken = r.accessToken;
        ret.payToken = r.payToken;
        return r.platform;
    }

    /** For tests: the result the next recharge answers. */
    public static void setNextPayResult(PayRet ret) {
        nextPayResult = ret;
    }

    public static void recharge(String zoneId, String value, boolean isCanChange, byte[] resData, String ext,
                                final PayListener listener) {
        record("recharge " + zoneId + " " + value);
        PayRet result = nextPayResult;
        nextPayResult = null;
        if (result == null) {
            result = new PayRet();
            result.ret = 1;
            result.flag = 4001;
            result.payState = 1;
            result.extendInfo = ext;
        }
        final PayRet answer = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(answer);
            }
        });
    }
}
