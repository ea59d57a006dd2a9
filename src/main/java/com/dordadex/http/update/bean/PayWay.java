/*
 * Payment-method bean read from a server response; it exposes the icon type and the type string
 * through getters and has no setters.
 */
package com.dordadex.http.update.bean;

/**
 * 支付方式：icon_type 0 支付宝，1 微信；type 为服务端选定的方式
 */
public class PayWay {
    private int icon_type;
    private String type;

    public int getIcon_type() {
        return icon_type;
    }

    public String getType() {
        return type;
    }
}
