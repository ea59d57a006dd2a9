/*
 * Checks the payment side of the real-name rules. An order the server marks auth asks for real
 * name before the cashier opens. A pay_limit order shows the minors' limit notice and ends as
 * payFail carrying that text.
 */
package com.dordadex.ui.identity;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import com.cybefen.clustersdk.DataManager;
import com.cybefen.clustersdk.GameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IdentifyPayTest {

    @Test
    public void authOrderAsksForRealNameThenPaysAndPayLimitOrderFails() throws Exception {
        // Real name is not mandatory at login, so the payment is the first step to ask for it.
        IdentityGame g = new IdentityGame(Map.of("is_mandatory_real_name", 0));
        g.server.register("frank", "pass123");
        g.login("frank", "pass123");
        // Waits for the platform id that login fetches before any payment starts.
        waitFor("the platform id", () -> DataManager.getInstance().platformId != null);

        g.server.settings.put("pay.type", "auth");
        GameStart.pay(g.activity);
        waitFor("the real-name dialog for payment", () -> shows("提交认证"));
        // The dialog opened for payment has no 返回登录 button.
        assertFalse(shows("返回登录"));
        type("请输入真实姓名", "王五");
        type("请输入身份证号码", "110101199203034567");
        click("提交认证");
        waitFor("the cashier", () -> shows("支付宝支付"));
        // Passing the check in payment also reports identifySuc true to the game.
        assertTrue(g.game.got("identifySuc true"));
        click("关闭");
        settle(300);

        g.server.settings.put("pay.type", "pay_limit");
        GameStart.pay(g.activity);
        waitFor("the pay limit dialog", () -> shows("我知道了"));
        String limit = "根据国家相关规定，您的充值已达到未成年人充值限额，本次充值无法完成。";
        assertTrue(shows(limit));
        click("我知道了");
        // The fail callback carries the notice's full text.
        assertTrue(g.game.got("payFail " + limit));
        settle(300);
        assertFalse(shows("支付宝支付"));
    }
}
