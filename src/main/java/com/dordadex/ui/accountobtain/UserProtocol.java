/*
 * Chooses which protocol AccountObtainDialog loads; only PRIVACY is tested there, and every other
 * value gives the user protocol.
 */
package com.dordadex.ui.accountobtain;

/**
 * 协议类型：用户协议、隐私协议
 */
public enum UserProtocol {
    SERVICE,
    PRIVACY
}
