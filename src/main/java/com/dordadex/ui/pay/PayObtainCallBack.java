/*
 * Callbacks a cashier dialog's host implements for closing and loading.
 */
package com.dordadex.ui.pay;

/**
 * 收银台弹窗的回调
 */
public interface PayObtainCallBack {

    void closeDialog();

    void backpressDialog();

    void startLoad();

    void endLoad();
}
