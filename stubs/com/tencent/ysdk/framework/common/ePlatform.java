/*
 * PLAIN STAND-IN (Tencent YSDK is not served): the sign-in platforms; val() is the number YSDK
 * records (1 = QQ, 2 = WeChat).
 */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ(1), WX(2);

    private final int val;

    ePlatform(int val) {
        this.val = val;
    }

    public int val() {
        return val;
    }
}
