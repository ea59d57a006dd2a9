/*
 * Enumerates the two payment kinds, NORMAL and PAYNOW.
 */
package com.cybefen.clustersdk.pay;

public enum PayType {
    NORMAL, PAYNOW
}
