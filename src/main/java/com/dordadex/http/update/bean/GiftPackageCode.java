/*
 * Read-only; code is null when the answer lacks it.
 */
package com.dordadex.http.update.bean;

/**
 * 领取礼包得到的礼包码
 */
public class GiftPackageCode {

    private String code;

    public String getCode() {
        return code;
    }
}
