/*
 * Read-only; money stays 0.0 when the answer omits it.
 */
package com.cybefen.clustersdk.bean;

/**
 * 订单已支付的金额（元），未支付为0
 */
public class ReportPurchaseBean {
    private double money;

    public double getMoney() {
        return money;
    }
}
