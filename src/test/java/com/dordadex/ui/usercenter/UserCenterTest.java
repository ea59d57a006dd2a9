/*
 * Tests the user center screens against the platform server. Each test starts from a session that
 * `@Before` writes straight into `UserUtils`, without using the login screen. `home` opens the
 * center and waits for the account line. `back` sends a back key pair to `UserCenterDialog`.
 * `phoneAndCode` fills in a phone number and the SMS code the server recorded for it. Tests read
 * the server-side account object to confirm each change.
 */
package com.dordadex.ui.usercenter;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.standin.PlatformServer;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.ui.activity.SdkUserCenterActivity;
import com.dordadex.ui.activity.WebActivity;
import com.dordadex.user.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private PlatformServer server;
    /**
     * This is the server's own record, so its password, phone and realName fields reflect what
     * requests changed.
     */
    private PlatformServer.Account account;
    private Game game;

    /** A game logged in as player1: the session a login leaves behind. */
    @Before
    public void loggedIn() throws Exception {
        server = freshServer();
        account = server.register("player1", "pass123");
        ClusterSdk.init(RuntimeEnvironment.getApplication(), "1001");
        game = new Game();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.initListener(activity, game);
        ClusterSdk.onCreate(activity);
        // The saved slug and token come from the registered account, so the center's requests
        // resolve to it on the server; `setLoginOkState` then marks the session as logged in.
        LoginResultBean bean = new LoginResultBean();
        bean.setSlug(account.slug);
        bean.setToken(account.token);
        UserUtils.saveUserInfo("player1", "pass123");
        UserUtils.saveLoginResult(bean);
        UserUtils.saveAuth(account.token);
        UserUtils.setLoginOkState();
    }

    private SdkUserCenterActivity home() {
        DordaDexEngine.getEngineInstance().startUserCenter();
        SdkUserCenterActivity host = startNext(SdkUserCenterActivity.class);
        waitFor("the home page", () -> shows("账号：player1"));
        return host;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void back(Activity host) {
        UserCenterDialog dialog = (UserCenterDialog) host.getFragmentManager().findFragmentByTag("UserCenterDialog");
        // A back press is delivered as a down and an up event, and `settle` lets the resulting
        // navigation take effect.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(100);
    }

    /** Types the phone, asks for its code and, once the countdown runs, types the code the server sent. */
    private void phoneAndCode(String tel) {
        type("请输入手机号", tel);
        click("获取验证码");
        // Waiting for the countdown means the code request has returned, so `smsCodes` holds the
        // code for this phone.
        waitFor("the countdown", () -> shows("秒"));
        type("请输入验证码", server.smsCodes.get(tel));
    }

    @Test
    public void changePassword() {
        SdkUserCenterActivity host = home();
        click("修改密码");
        type("请输入原密码", "pass123");
        click("确定修改");
        assertEquals("新密码不能为空", toast());
        // An empty new password is refused on the device, before any request to `/v1/password`.
        assertNull(server.last("/v1/password"));

        type("请输入原密码", "wrong");
        type("请输入新密码", "new456");
        type("请再次输入新密码", "new456");
        click("确定修改");
        // A wrong old password is refused by the server, and the form and the center stay open.
        waitFor("the refusal", () -> "原密码错误".equals(toast()));
        assertTrue(shows("确定修改"));
        assertFalse(host.isFinishing());

        type("请输入原密码", "pass123");
        click("确定修改");
        waitFor("the center closing", host::isFinishing);
        assertEquals("修改密码成功,下次用密码登录吧", toast());
        assertEquals("new456", account.password);
    }

    @Test
    public void bindThenChangePhone() {
        SdkUserCenterActivity host = home();
        click("绑定手机");
        phoneAndCode("13800000001");
        click("确定");
        waitFor("the center closing", host::isFinishing);
        assertEquals("绑定手机成功", toast());
        assertEquals("13800000001", account.phone);

        host = home();
        // The entry shows the bound phone masked: 13800000001 appears as 138****0001.
        waitFor("the change entry", () -> shows("更换手机（138****0001）"));
        click("更换手机（138****0001）");
        // Changing the phone first verifies the old phone with its code, then takes the new phone
        // and its own code.
        phoneAndCode("13800000001");
        click("下一步");
        type("请输入手机号", "13900000002");
        click("获取验证码");
        // This waits until the server holds a code for the new number before reading it.
        waitFor("the new phone's code", () -> server.smsCodes.containsKey("13900000002"));
        type("请输入验证码", server.smsCodes.get("13900000002"));
        click("确定");
        waitFor("the center closing", host::isFinishing);
        assertEquals("更换手机成功", toast());
        assertEquals("13900000002", account.phone);
    }

    @Test
    public void upgradeKeepsTheSession() {
        SdkUserCenterActivity host = home();
        click("账号升级");
        phoneAndCode("13700000003");
        type("请设置密码", "up789");
        click("确定");
        waitFor("the center closing", host::isFinishing);
        assertEquals("账号升级成功,下次用新账号登录吧", toast());
        assertEquals("up789", server.accountByPhone("13700000003").password);

        home();
        // The reopened home makes the second `accountPhone` call, and `assertSame` shows it still
        // resolves to the original account after the upgrade.
        waitFor("the home's next request", () -> server.calls("/v1/user/accountPhone").size() == 2);
        assertSame(account, server.last("/v1/user/accountPhone").account());
    }

    @Test
    public void realNameFromTheH5Assistant() {
        // The `load` extra picks the page the center opens on; here it is the real-name form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdkUserCenterActivity.class).putExtra("load", "modify_identify");
        SdkUserCenterActivity host = Robolectric.buildActivity(SdkUserCenterActivity.class, intent).setup().get();
        waitFor("the real-name page", () -> shows("提交认证"));
        type("请输入真实姓名", "张三");
        click("提交认证");
        // With only the name filled in, the form is refused on the device.
        assertEquals("身份证号码不能为空", toast());
        type("请输入身份证号码", "110101199003077777");
        click("提交认证");
        waitFor("the center closing", host::isFinishing);
        assertEquals("实名成功", toast());
        assertEquals("张三", account.realName);
        // Real-name success also updates the saved login result.
        assertTrue(UserUtils.getLoginResult().isIs_authenticated());
    }

    @Test
    public void giftPackages() {
        DordaDexEngine.getEngineInstance().startGiftPackageList();
        SdkUserCenterActivity host = startNext(SdkUserCenterActivity.class);
        // With no gifts configured the empty view shows, and one back press closes the center.
        waitFor("the empty view", () -> shows("暂无礼包"));
        back(host);
        assertTrue(host.isFinishing());

        // `gift_fail` makes the list request fail; it is removed before the reload so that the
        // retry succeeds.
        server.settings.put("gift_fail", true);
        DordaDexEngine.getEngineInstance().startGiftPackageList();
        startNext(SdkUserCenterActivity.class);
        waitFor("the fail view", () -> shows("重新加载"));
        server.settings.remove("gift_fail");
        Map<String, Object> gift = new HashMap<>();
        gift.put("id", 7);
        gift.put("name", "新手礼包");
        gift.put("content", "金币×100");
        server.settings.put("gifts", Collections.singletonList(gift));
        click("重新加载");
        waitFor("the list", () -> shows("新手礼包"));
        assertFalse(shows("重新加载"));
        click("领取");
        // The code combines the gift id and the account slug: id 7 gives `G7-<slug>`.
        waitFor("the code", () -> shows("礼包码：G7-" + account.slug));
        assertEquals("7", server.last("/v1/gift/code").param("id"));
    }

    @Test
    public void logoutFromHome() {
        SdkUserCenterActivity host = home();
        click("退出登录");
        // Logging out takes two steps, the menu entry and then the confirmation.
        click("确定退出");
        waitFor("logoutCallback", () -> game.got("logoutCallback true"));
        assertTrue(host.isFinishing());
        assertFalse(UserUtils.getLoginOkState());
        assertNotNull(server.last("/v1/logout"));
    }

    @Test
    public void customerService() {
        home();
        click("联系客服");
        click("在线客服");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("page").contains("topic"));
    }

    @Test
    public void backReturnsHomeThenCloses() {
        SdkUserCenterActivity host = home();
        click("实名认证");
        assertTrue(shows("提交认证"));
        assertFalse(shows("账号：player1"));
        // The first back press returns from the sub-page to home without finishing; the second
        // closes the center.
        back(host);
        assertTrue(shows("账号：player1"));
        assertFalse(shows("提交认证"));
        assertFalse(host.isFinishing());
        back(host);
        assertTrue(host.isFinishing());
    }
}
