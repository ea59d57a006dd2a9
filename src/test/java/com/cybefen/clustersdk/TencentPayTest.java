package com.cybefen.clustersdk;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.cybefen.standin.PlatformServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Tencent build (its package name holds "tencent") pays by balance or by a YSDK recharge. */
@RunWith(RobolectricTestRunner.class)
public class TencentPayTest {
    private final Game game = new Game();
    private Activity activity;

    @Test
    public void balanceEqualToTheAmountPaysByBalanceElseYsdkRechargesThenDeliveryIsPolled() throws Exception {
        PlatformServer server = freshServer();
        ClusterSdk.init(GameStart.tencentApp(), "1001");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getApplicationInfo().icon = R.mipmap.ic_floatball; // the game's icon, shown by the recharge
        ClusterSdk.initListener(activity, game);
        ClusterSdk.onCreate(activity);
        YSDKApi.login(ePlatform.QQ); // the player signs in with QQ
        waitFor("loginSuccess", () -> game.got("loginSuccess"));

        server.settings.put("pay.balance", 60); // 6 yuan at 10 per yuan
        GameStart.pay(activity);
        waitFor("the balance dialog", () -> shows("余额支付"));
        assertTrue(shows("余额：6.00元"));
        click("确定");
        waitFor("paySuccess", () -> game.got("paySuccess 1 success"));
        PlatformServer.Call delivery = server.last("/v1/pay/yyb");
        assertEquals("60", delivery.param("amt"));
        assertEquals("qq", delivery.param("pay_type"));

        GameStart.pay(activity); // the balance is spent: the recharge, left unpaid
        waitFor("payFail", () -> game.got("payFail 用户取消支付"));
        assertTrue(YSDKApi.calls.contains("recharge 1 60"));

        PayRet paid = new PayRet();
        paid.extendInfo = "save";
        YSDKApi.setNextPayResult(paid); // ret 0, payState 0: paid
        int polls = server.calls("/v1/pay/yyb").size();
        GameStart.pay(activity);
        waitFor("paySuccess of the recharge", () -> game.got("paySuccess 1 save"));
        waitFor("the delivery poll", () -> server.calls("/v1/pay/yyb").size() > polls);
    }
}
