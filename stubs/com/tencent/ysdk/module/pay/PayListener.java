/*
 * PLAIN STAND-IN (Tencent YSDK is not served): receives the result of a recharge.
 */
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
