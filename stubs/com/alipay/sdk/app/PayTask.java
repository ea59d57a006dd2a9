/*
 * PLAIN STAND-IN (the Alipay SDK, a billing service, is not served): payV2 answers unpaid
 * (resultStatus "6001", cancelled by the user) unless a test has set the next result status with
 * setNextResultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus the next payV2 answers (e.g. "9000"). */
    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * Ignores both arguments, unlike Alipay's payV2, which pays the given order.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = nextResultStatus;
        nextResultStatus = null;
        HashMap<String, String> result = new HashMap<>();
        result.put("resultStatus", status != null ? status : "6001");
        result.put("result", "");
        result.put("memo", status != null ? "" : "用户取消");
        Log.d("PayTask(stand-in)", "payV2 -> " + result);
        return result;
    }
}
