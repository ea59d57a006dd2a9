/*
 * Exercises the SDK's login flows through the public ClusterSdk calls and the
 * AccountObtainActivity screens. The tests cover registration, password login and its refusal,
 * silent login of a kept account, phone and SMS login, password reset, and guest play. They also
 * cover the sub-account check, login tips, the protocol page and account deletion. startGame sets
 * up the server once per test and repeats init and the game activity to act as a restart. The
 * helpers open the login screen, fill it, and wait for the game listener's recorded callback
 * lines, while the server's accounts and SMS codes tell which account and code to expect.
 */
package com.dordadex.ui.accountobtain;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cybefen.channel.utils.ChannelHelper;
import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.standin.PlatformServer;
import com.cybefen.standin.PlatformServer.Account;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.ui.activity.WebActivity;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.floatview.FloatPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The login jobs as a game runs them: ClusterSdk.login/logout and the account screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountObtainTest {
    /**
     * Created on the first startGame of a test and kept over later ones, so accounts and settings
     * survive a restart.
     */
    private PlatformServer server;
    /**
     * Replaced on each startGame; it records listener callbacks as text lines that the waits
     * match.
     */
    private Game game;
    private Activity activity;

    /** A game start: init, a game activity, its listener and lifecycle calls (also used as a restart). */
    private void startGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the first start sets up the server, the real-name strategy and the permissions; a
        // restart reuses them.
        if (server == null) {
            server = freshServer();
            // Real name is not mandatory here, so no identity dialog comes between login and its
            // callback.
            server.settings.put("strategy", Collections.singletonMap("is_mandatory_real_name", 0));
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ClusterSdk.init(app, "1001");
        game = new Game();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.initListener(activity, game);
        ClusterSdk.onCreate(activity);
        ClusterSdk.onResume(activity);
    }

    /**
     * Starts login and returns the AccountObtainActivity the call launches.
     */
    private AccountObtainActivity login() {
        ClusterSdk.login(activity);
        return startNext(AccountObtainActivity.class);
    }

    private void loginWith(String account, String pwd) {
        login();
        waitFor("the login screen", () -> shows("账号登录"));
        type("请输入账号/手机号", account);
        type("请输入密码", pwd);
        click("登录");
    }

    /**
     * The success line carries the slug and token the server holds for the account, so matching it
     * shows which account logged in.
     */
    private void expectLogin(Account account) {
        String line = "loginSuccess " + account.slug + " " + account.token;
        waitFor(line, () -> game.got(line));
    }

    private void logout() {
        ClusterSdk.logout(activity);
        waitFor("logoutCallback", () -> game.got("logoutCallback true"));
        // Clearing the events makes later got checks see only what happens after this logout.
        game.events.clear();
    }

    private String newSms(String phone) {
        // The previous code is kept so that the wait needs a new one; a phone that already has a
        // code would otherwise pass at once.
        String before = server.smsCodes.get(phone);
        click("获取验证码");
        waitFor("the SMS code", () -> server.smsCodes.get(phone) != null && !server.smsCodes.get(phone).equals(before));
        // The countdown shows the screen took the request before the code is typed.
        waitFor("the countdown", () -> shows("秒"));
        return server.smsCodes.get(phone);
    }

    @Test
    public void registerThenLogoutAndLoginAgain() throws Exception {
        startGame();
        AccountObtainActivity host = login();
        waitFor("the login screen", () -> shows("账号登录"));
        click("注册新账号");
        type("请输入账号", "player1");
        type("请设置密码", "pass123");
        click("注册并登录");
        waitFor("loginSuccess", () -> game.got("loginSuccess"));
        Account account = server.accounts.get("player1");
        expectLogin(account);
        // Registration also reports a register event to the channel helper.
        assertTrue(ChannelHelper.getInstance().events.contains("onRegisterEvent"));
        waitFor("the host finishing", host::isFinishing);
        // After the login host finishes, onResume on the game activity brings up the float ball.
        ClusterSdk.onResume(activity);
        waitFor("the float ball", () -> FloatPopup.getInstance().isShowing());

        logout();
        loginWith("player1", "wrong");
        // A wrong password gives the error toast, keeps the login screen up and sends no success
        // callback.
        waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows("账号登录"));
        assertFalse(game.got("loginSuccess"));
        // Only the password is retyped; the account field still holds player1.
        type("请输入密码", "pass123");
        click("登录");
        expectLogin(account);
    }

    @Test
    public void keptAccountLogsInSilentlyAndSwitchCancelsIt() throws Exception {
        startGame();
        // Registered straight on the server, so the first login goes through the password screen.
        Account account = server.register("player2", "pw2222");
        loginWith("player2", "pw2222");
        expectLogin(account);

        // A restart with the account kept from the first login; the server's 1500 ms delay keeps
        // the silent login pending long enough to act during it.
        startGame();
        server.settings.put("login_delay", 1500L);
        ClusterSdk.login(activity);
        Intent[] started = new Intent[1];
        // The host is built by hand from the started intent, not through startNext, so its
        // controller can recreate it below.
        waitFor("the login screen's start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null && started[0].getComponent().getClassName().endsWith("AccountObtainActivity"));
        ActivityController<AccountObtainActivity> host = Robolectric.buildActivity(AccountObtainActivity.class, started[0]).setup();
        waitFor("the logging-in screen", () -> shows("player2 正在登录中......"));
        assertFalse(shows("账号登录"));
        host.recreate(); // by the system, while the kept account logs in
        // The recreated screen shows the logging-in text again, not the login form.
        assertTrue(shows("player2 正在登录中......"));
        expectLogin(account);
        // The recreated screen runs its own login and finishes instead of staying open.
        waitFor("the recreated screen's own login", host.get()::isFinishing);

        // A third start, where 切换账号 interrupts the silent login.
        startGame();
        login();
        waitFor("the logging-in screen", () -> shows("player2 正在登录中......"));
        click("切换账号");
        startNext(AccountObtainActivity.class);
        waitFor("the login screen", () -> shows("账号登录"));
        // 2.5 seconds outlast the 1.5-second login delay, so a late success from the cancelled
        // login would have arrived by now.
        settle(2500);
        assertFalse(game.got("loginSuccess"));
        assertTrue(shows("账号登录"));
    }

    @Test
    public void phoneLoginForgottenPasswordAndGuest() throws Exception {
        startGame();
        Account account = server.register("player3", "pw3333");
        // The phone is set on the server's account so phone login and password reset can find it.
        account.phone = "13800000003";
        login();
        waitFor("the login screen", () -> shows("账号登录"));
        click("手机登录");
        type("请输入手机号", account.phone);
        type("请输入验证码", newSms(account.phone));
        click("登录");
        expectLogin(account);

        logout();
        login();
        waitFor("the login screen", () -> shows("账号登录"));
        click("忘记密码");
        type("请输入手机号", account.phone);
        type("请输入验证码", newSms(account.phone));
        type("请设置密码", "new3333");
        click("重置密码");
        waitFor("the login screen", () -> shows("账号登录"));
        // The reset changed the stored password; 登录 then succeeds with nothing typed, so the form
        // is left filled for player3.
        assertEquals("new3333", account.password);
        click("登录");
        expectLogin(account);

        logout();
        login();
        waitFor("the login screen", () -> shows("账号登录"));
        click("快速游戏");
        waitFor("loginSuccess", () -> game.got("loginSuccess"));
        // The guest is the server account whose name starts with yk; if there were several, the
        // loop would keep the last one.
        Account guest = null;
        for (Account a : server.accounts.values()) {
            if (a.name.startsWith("yk")) {
                guest = a;
            }
        }
        expectLogin(guest);
    }

    @Test
    public void subAccountListVerifiedBySmsAfterRemovingOne() throws Exception {
        startGame();
        server.register("main4", "pw4444");
        Account sub = server.register("sub41", "x41");
        sub.phone = "13800000041";
        server.register("sub42", "x42");
        // main4 has both subs listed, so its login leads to the sub-account check instead of a
        // callback.
        server.settings.put("sub_accounts", Collections.singletonMap("main4", new ArrayList<>(Arrays.asList("sub41", "sub42"))));
        loginWith("main4", "pw4444");
        waitFor("the sub-account list", () -> shows("账号验证") && shows("sub42"));

        // The remove icon sits in the same row as the account name, so it is found from the name's
        // parent.
        View row = (View) find("sub42").getParent();
        row.findViewById(CommonUtils.getWidgetRes("iv_remove")).performClick();
        waitFor("the confirmation", () -> shows("确定移除sub42账号?"));
        click("确定");
        waitFor("sub42 gone", () -> !shows("sub42"));
        // Removing an account sends a request on this path to the server.
        assertNotNull(server.last("/sdk/v1/login/not/me"));

        // With sub42 removed, the code goes to sub41's phone, and verifying logs into sub41.
        type("绑定手机验证码", newSms(sub.phone));
        click("验证");
        expectLogin(sub);
    }

    @Test
    public void refusalsEmptyFieldsTipsAndClosing() throws Exception {
        startGame();
        server.register("player5", "pw5555");
        server.settings.put("login_tips", Collections.singletonMap("player5", "该账号存在异常，请联系客服"));
        AccountObtainActivity host = login();
        waitFor("the login screen", () -> shows("账号登录"));
        type("请输入账号/手机号", "player5");
        click("登录");
        // An empty password is refused on the device with a toast.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        settle(300);
        // No login request reached the server for it.
        assertNull(server.last("/sdk/v2/login"));

        type("请输入密码", "pw5555");
        click("登录");
        // The server's tip for player5 is shown instead of a login.
        waitFor("the tips", () -> shows("该账号存在异常，请联系客服"));
        click("关闭");
        // Closing the tip ends the login as a failure and finishes the host.
        waitFor("loginFail", () -> game.got("loginFail"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void protocolPageAndDeleteAccount() throws Exception {
        startGame();
        Account account = server.register("player6", "pw6666");
        loginWith("player6", "pw6666");
        expectLogin(account);

        // The service protocol opens in a web view inside the host's AccountObtainDialog fragment.
        ClusterSdk.openProtocol(UserProtocol.SERVICE);
        AccountObtainActivity host = startNext(AccountObtainActivity.class);
        waitFor("the service page", () -> shows("用户协议"));
        WebView page = host.getFragmentManager().findFragmentByTag("AccountObtainDialog").getView()
                .findViewById(CommonUtils.getWidgetRes("wv_protocol"));
        assertEquals(HttpConstants.USER_PROTOCOL_URL, shadowOf(page).getLastLoadedUrl());
        click("关闭");
        waitFor("the host finishing", host::isFinishing);

        ClusterSdk.openDeleteAccount();
        startNext(AccountObtainActivity.class);
        // The delete page names the logged-in account, and 联系客服 starts WebActivity.
        waitFor("the delete page", () -> shows("当前账号：player6"));
        click("联系客服");
        assertEquals(WebActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Neither page reports a login failure to the game.
        assertFalse(game.got("loginFail"));
    }
}
