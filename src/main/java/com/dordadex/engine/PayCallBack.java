package com.dordadex.engine;

public interface PayCallBack {
    void canclePay();

    void paySuccess();

    void payFail(String message);
}
