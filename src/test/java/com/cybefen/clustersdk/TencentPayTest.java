package com.cybefen.clustersdk;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.os.Looper;

import com.cybefen.standin.PlatformServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A Tencent build (its package name holds "tencent") pays by balance or by a YSDK recharge. */
@RunWith(RobolectricTestRunner.class)
public class TencentPayTest {
    private final Game game = new Game();
    private Activity activity;

    @Test
    public void balanceEqualToTheAmountPaysByBalanceElseYsdkRechargesThenDeliveryIsPolled() throws Exception {
        PlatformServer server = freshServer();
        ClusterSdk.init(GameStart.tencentApp(), "1001");
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        activity = first.get();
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
        server.settings.put("pay.balance", 60); // the recharged money reaches the balance: a poll delivers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor("the delivery", () -> Integer.valueOf(0).equals(server.settings.get("pay.balance")));
        settle(1000);
        assertEquals("one paySuccess an order", 2, game.events.stream().filter(e -> e.startsWith("paySuccess")).count());

        // the game's next activity, after the first is gone, gets the loading dialog of its pay
        first.pause().stop().destroy();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        GameStart.pay(next);
        waitFor("the loading dialog on the next activity", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == next);
    }
}
