/*
 * Click and level-up events, each bound to a fixed identifier string that getVal hands back.
 */
package com.dordadex.http.update.bean;

public enum Event{
    /**
     * 悬浮球点击
     */
    CLICK_FLOAT_BALL("09b86879bf4f4a29910cbbd18fffa671"),              //用户点击悬浮球
    CLICK_DYNAMIC_CONTENT("65c12af7bbd74262baa0514fa5fba94b"),         // 动态内容点击事件
    CLICK_SWITCH_ACCOUNT("080d1adbfe9c4760b9846bd14d23c915"),          // 切换账号点击事件

    CLICK_MENU_BUTTON_1("0a8979a410b14b1aac873d046bf93fe8"),           // 功能菜单项点击事件 -> 1
    CLICK_MENU_BUTTON_2("1db76e34f41542dca567289f1b874ca7"),           // 功能菜单项点击事件 -> 2
    CLICK_MENU_BUTTON_3("cb96863c2db3425a8d3b0c812f0c67cb"),           // 功能菜单项点击事件 -> 3
    CLICK_MENU_BUTTON_4("d7aa82268fc94648b4dfa0e2b8d37f48"),           // 功能菜单项点击事件 -> 4
    CLICK_BUBBLE("a807f533c2e14043a8435abd4d45a3e5"),          // 气泡消息点击事件
    CLICK_LEVEL_UP("1a5d5003a4bd4473a453736d10153172");                 //用户升级

    /**
     * Set once by the constructor from the constant's declaration and never reassigned, so each
     * constant always yields the same identifier; callers compare or send this string rather than
     * the enum name.
     */
    private String val;

    Event(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
