/*
 * Adds a VerifyingLoginResult to a refusal. JsonCallback.onError routes it to onLoginException,
 * and getMessage still ends with ###code.
 */
package com.dordadex.http.update;

import com.dordadex.http.update.bean.VerifyingLoginResult;

/**
 * 登录需要选择子账号
 */
public class LoginIllegalResponseException extends IllegalResponseException {
    private VerifyingLoginResult verifyingLoginResult;

    public LoginIllegalResponseException(String msg, int code, VerifyingLoginResult verifyingLoginResult) {
        super(msg, code);
        this.verifyingLoginResult = verifyingLoginResult;
    }

    public VerifyingLoginResult getVerifyingLoginResult() {
        return verifyingLoginResult;
    }
}
