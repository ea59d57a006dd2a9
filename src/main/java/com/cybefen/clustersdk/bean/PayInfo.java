/*
 * Converts a YSDK PayRet into the result the game sees.
 */
package com.cybefen.clustersdk.bean;

import com.tencent.ysdk.module.pay.PayRet;

/**
 * 支付结果：payState 1 为支付成功
 */
public class PayInfo {

    public int payState;
    public String extendInfo;

    public static PayInfo payRetToPayInfo(PayRet ret) {
        PayInfo payInfo = new PayInfo();
        // Success needs both codes to be zero: ret 0 with payState 1 gives 0.
        payInfo.payState = ret.ret == 0 && ret.payState == 0 ? 1 : 0;
        payInfo.extendInfo = ret.extendInfo;
        return payInfo;
    }
}
