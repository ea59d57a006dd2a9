/*
 * PLAIN STAND-IN (Tencent YSDK is not served): what YSDK tells the game about sign-in.
 */
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet ret);
}
