package com.cybefen.clustersdk.pay;

/**
 * NORMAL or PAYNOW.
 */
public enum PayType {
    NORMAL, PAYNOW
}
