package com.cybefen.clustersdk.listener;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.bean.PayInfo;

/**
 * Implemented by the game; the SDK reports login, logout, real-name and payment results here.
 */
public interface GameListener {
    /**
     * Callbacks are grouped as login, logout, real-name and pay.
     */
    void loginSuccess(LoginResultBean loginResultBean);

    void loginFail();

    void logoutCallback(boolean state);

    void identifySuc(LoginResultBean loginResultBean);

    void identifyFail(int resultCode, String errMsg);

    void identifyCancel();

    /**
     * paySuccess carries a PayInfo, where payState 1 means paid. payFail carries only a text.
     */
    void paySuccess(PayInfo payInfo);

    void payFail(String message);
}
