/*
 * Holds the login, balance and delivery endpoints used for YSDK payments, plus a preference key
 * and a link pattern.
 */
package com.cybefen.clustersdk;

public class YsdkConstants {
    static final String KEY_GDT_REGISTER = "gdt_register";
    final static String PAY_URL = "https://api.gamesdk.example/v1/pay/yyb";
    final static String BALANCE_URL = "https://api.gamesdk.example/v1/balance/yyb";
    final static String LOGIN_URL = "https://api.gamesdk.example/v1/login/yyb";

    static String REX = "weixin://[\\w\\/\\?\\%\\&\\=]+";
}
