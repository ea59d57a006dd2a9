/*
 * Reports the outcome of a real-name check: success, failure or cancel.
 */
package com.dordadex.engine;

import com.cybefen.clustersdk.bean.LoginResultBean;

public interface IdentifyCallback {
    void identifySuc(LoginResultBean loginResultBean);

    void identifyFail(int resultCode, String errMsg);

    void identifyCancel();
}
