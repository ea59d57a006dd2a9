/*
 * Exception for a rejected login that carries the server code and the parsed failure details;
 * getMessage appends "###" and the code so callers can split them apart.
 */
package com.dordadex.http.update;

import com.dordadex.http.update.bean.LoginFailedResult;

public class LoginFailedResponseException extends IllegalResponseException {
    public static final String SPLIT_SEPARATOR = "###";
    private int code;
    private LoginFailedResult loginFailedResult;

    /**
     * With this constructor the code stays 0, so getMessage ends in "###0" and
     * getLoginFailedResult returns null.
     */
    public LoginFailedResponseException(String m) {
        super(m);
    }

    public LoginFailedResponseException(String m, int code, LoginFailedResult loginFailedResult) {
        super(m);
        this.code = code;
        this.loginFailedResult = loginFailedResult;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + SPLIT_SEPARATOR + code;
    }

    public LoginFailedResult getLoginFailedResult() {
        return loginFailedResult;
    }
}
