/*
 * Reports a payment as cancelled, successful, or failed with a message.
 */
package com.dordadex.engine;

public interface PayCallBack {
    void cancelPay();

    void paySuccess();

    void payFail(String message);
}
