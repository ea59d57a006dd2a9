/*
 * Read-only pair of ints; fields absent from the answer read as 0.
 */
package com.cybefen.clustersdk.bean;

/**
 * 应用宝余额：balance 游戏币余额，rate 每元兑换的游戏币数
 */
public class BalanceBean {
    private int balance;
    private int rate;

    public int getBalance() {
        return balance;
    }

    public int getRate() {
        return rate;
    }
}
