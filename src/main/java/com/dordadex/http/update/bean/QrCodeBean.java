/*
 * Response bean carrying the QR code content as a single string, read through one getter.
 */
package com.dordadex.http.update.bean;

/**
 * 扫码支付的二维码内容
 */
public class QrCodeBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
