/*
 * Reports login success with slug and token, or a bare failure.
 */
package com.dordadex.engine;

public interface UserLoginCallBack {
    void loginSuccess(String slug, String token);

    void loginFail();
}
