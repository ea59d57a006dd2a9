/*
 * Response bean with the account and password the server assigns to a guest; AccountObtainDialog
 * writes both into the register page and registers with them.
 */
package com.dordadex.http.update.bean;

/**
 * 游客注册：服务器分配的账号和密码
 */
public class YKRegiestResult {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
