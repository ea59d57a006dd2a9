/*
 * Response bean holding the URL to open for WeChat payment, read through one getter.
 */
package com.dordadex.http.update.bean;

/**
 * 微信支付的跳转地址
 */
public class WxPayOrderBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
