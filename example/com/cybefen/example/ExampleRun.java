package com.cybefen.example;

import static com.cybefen.clustersdk.SdkTestSupport.*;

import android.view.View;

import com.cybefen.standin.PlatformServer;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.sh.config.APPConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the demo game inside Robolectric against the stand-in server and prints each
 * callback and the texts of each screen it opens. Not a test (surefire skips it unless named):
 * mvn -q -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Kept so screen() can leave the game's own window out.
     */
    private DemoGameActivity game;

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start();
        System.out.println("stand-in platform server on 127.0.0.1:" + System.getProperty("https.proxyPort"));
        // the game resources of the hot update: a base version and a patch over it
        server.settings.put("res/baseVersion/1.0.0.zip", Map.of("a.txt", "base-a", "b.txt", "base-b"));
        // The patch carries only b.txt, so it changes one file of the base version.
        server.settings.put("res/zips/1.0.1/1.0.1.patch", Map.of("b.txt", "patch-b"));
        // setup() runs create, start and resume, so SDK init and the hot update are already under
        // way from onCreate.
        ActivityController<DemoGameActivity> controller = Robolectric.buildActivity(DemoGameActivity.class).setup();
        game = controller.get();
        // The consent dialog is answered first; the login flow comes after it.
        waitFor("the consent dialog", () -> shows("同意"));
        screen("consent");
        click("同意");
        answerPermissions(game, true);
        settle(500);

        click("登录");
        startNext(AccountObtainActivity.class);
        waitFor("the login screen", () -> shows("注册新账号"));
        screen("login");
        click("注册新账号");
        screen("register");
        type("请输入账号", "player1");
        type("请设置密码", "pass123");
        click("注册并登录");
        // Registration counts as done only when the server holds the account and the register
        // button is gone.
        waitFor("loginSuccess", () -> server.accounts.containsKey("player1") && !shows("注册并登录"));
        waitFor("the real-name dialog", () -> shows("提交认证"));
        screen("real name");
        type("请输入真实姓名", "张三");
        type("请输入身份证号码", "110101199003070011");
        click("提交认证");
        waitFor("the real-name answer", () -> !shows("提交认证"));
        // Pausing and resuming drives the onPause and onResume that DemoGameActivity forwards to
        // the SDK, before the next screen is captured.
        controller.pause().resume();
        settle(500);
        screen("game with the float ball");

        click("上传角色");
        click("支付");
        waitFor("the cashier", () -> shows("支付宝支付"));
        screen("cashier");
        installAppFor("alipays://platformapi/startApp"); // Alipay looks installed: the order goes to the (stand-in) Alipay SDK
        click("支付宝支付");
        waitFor("the pay result", () -> !shows("支付宝支付"));
        screen("after Alipay (the stand-in answers unpaid)");

        click("注销");
        settle(2000);
        screen("after logout");
        // The hot update has run alongside the whole flow since onCreate, so it is awaited last.
        waitFor("the hot update", () -> game.hotUpdateEnded);
        // This reads the version the base config holds once the update has ended.
        System.out.println("[hot update] the config holds version " + APPConfig.getInstance().getBaseConfig().getString("version"));
        System.out.println("done");
    }

    /** Prints the texts of each window the SDK shows over the game. */
    private void screen(String name) {
        List<String> texts = new ArrayList<>();
        for (View window : windows()) {
            // Only windows other than the game's decor view are read, so just the SDK's windows
            // are printed.
            if (window != game.getWindow().getDecorView()) {
                collectTexts(window, texts);
            }
        }
        // Newlines are flattened, so each screen prints as one line.
        System.out.println("[screen: " + name + "] " + String.join(" | ", texts).replace('\n', ' '));
    }
}
