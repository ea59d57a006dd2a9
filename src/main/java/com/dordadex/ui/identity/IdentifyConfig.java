/*
 * Mutable bean of four integer real-name flags, two for the general case and two for payment, each
 * with a getter and a setter so it can be filled after construction.
 */
package com.dordadex.ui.identity;

/**
 * 实名策略，1 为弹窗 / 可关闭
 */
public class IdentifyConfig {
    /**
     * Like the other three flags, an int that stays 0 until set; per the class comment, the value
     * 1 switches the behaviour on.
     */
    private int is_mandatory_real_name;
    private int is_close_real_name_auth;
    private int is_pay_real_name_auth;
    private int is_close_pay_real_name_auth;

    public int getIs_mandatory_real_name() {
        return is_mandatory_real_name;
    }

    public void setIs_mandatory_real_name(int is_mandatory_real_name) {
        this.is_mandatory_real_name = is_mandatory_real_name;
    }

    public int getIs_close_real_name_auth() {
        return is_close_real_name_auth;
    }

    public void setIs_close_real_name_auth(int is_close_real_name_auth) {
        this.is_close_real_name_auth = is_close_real_name_auth;
    }

    public int getIs_pay_real_name_auth() {
        return is_pay_real_name_auth;
    }

    public void setIs_pay_real_name_auth(int is_pay_real_name_auth) {
        this.is_pay_real_name_auth = is_pay_real_name_auth;
    }

    public int getIs_close_pay_real_name_auth() {
        return is_close_pay_real_name_auth;
    }

    public void setIs_close_pay_real_name_auth(int is_close_pay_real_name_auth) {
        this.is_close_pay_real_name_auth = is_close_pay_real_name_auth;
    }
}
