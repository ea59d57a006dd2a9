/*
 * Read-only; the account list is null, not empty, when absent.
 */
package com.dordadex.http.update.bean;

import java.util.List;

/**
 * 实名冲突：该身份信息已认证的账号
 */
public class IdentifyFailedResult {
    private List<String> account;

    public List<String> getAccount() {
        return account;
    }
}
