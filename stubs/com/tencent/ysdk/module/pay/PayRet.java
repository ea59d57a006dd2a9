/*
 * PLAIN STAND-IN (Tencent YSDK is not served): the result of a recharge. ret 0 = the call went
 * through (payState 0 paid, 1 cancelled, 2 error, -1 unknown); otherwise flag tells why
 * (4001 cancelled, 4002 bad parameters).
 */
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int payState;
    public int flag;
    public int realSaveNum;
    public int payChannel;
    public int provideState;
    public String extendInfo;

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", payState=" + payState + ", flag=" + flag + ", extendInfo=" + extendInfo + "}";
    }
}
