/*
 * Has only getters; vouchers is null rather than an empty list when the JSON has no such key.
 */
package com.dordadex.http.update.bean;

import java.util.List;

/**
 * 下单结果：订单号、下一步类型（auth / pay_limit / 其他）和可用代金券
 */
public class PayOrderBean {
    private String fs_number;
    private String type;
    private List<Voucher> vouchers;

    public String getFs_number() {
        return fs_number;
    }

    public String getType() {
        return type;
    }

    public List<Voucher> getVouchers() {
        return vouchers;
    }
}
