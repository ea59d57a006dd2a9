/*
 * Lists the three triggers for a real-name or anti-addiction dialog: anti-addiction, payment and
 * minor logout.
 */
package com.dordadex.ui.identity;

/**
 * 实名/防沉迷弹窗的触发类型
 */
public enum IdentifyType {
    ANTI_ADDICTION,
    PAY,
    MINORITY_LOGOUT
}
