/*
 * Read-only; tips is null when the answer omits it.
 */
package com.dordadex.http.update.bean;

/**
 * 登录失败：服务器给出的提示
 */
public class LoginFailedResult {
    private String tips;

    public String getTips() {
        return tips;
    }
}
