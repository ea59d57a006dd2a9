/*
 * Actions a page in the assistant WebView can request through the bridge.
 */
package com.dordadex.ui.menu;

// WebView相关菜单功能
public enum Menu {
    SWITCH_ACCOUNT,
    BIND_PHONE,
    MODIFY_PHONE,
    MODIFY_PWD,
    IDENTIFY
}
