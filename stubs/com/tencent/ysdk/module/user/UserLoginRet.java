/*
 * PLAIN STAND-IN (Tencent YSDK is not served): a Tencent login record; flag 0 means signed in.
 */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag = -1;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public String accessToken;
    public String payToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", platform=" + platform + ", open_id=" + open_id + "}";
    }
}
