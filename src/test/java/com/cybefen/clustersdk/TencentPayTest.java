package com.cybefen.clustersdk;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.cybefen.standin.PlatformServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A Tencent build (its package name holds "tencent") pays by balance or by a YSDK recharge. */
@RunWith(RobolectricTestRunner.class)
public class TencentPayTest {
    private final Game game = new Game();
    private Activity activity;

    private void pay() {
        settle(1100); // past the double-click window
        ClusterSdk.pay(activity, "gold60", "60 Gold", "60 gold coins", "600", "CNY", "r1", "s1", "Hero", "order-77", "cb-info", 1);
    }

    @Test
    public void balanceEqualToTheAmountPaysByBalanceElseYsdkRechargesThenDeliveryIsPolled() throws Exception {
        PlatformServer server = freshServer();
        Application base = RuntimeEnvironment.getApplication();
        shadowOf(base).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Application tencent = new Application() {
            @Override
            public String getPackageName() {
                return "com.game.tencent";
            }
        };
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, tencent, "attachBaseContext",
                ClassParameter.from(Context.class, base));
        ClusterSdk.init(tencent, "1001");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getApplicationInfo().icon = R.mipmap.ic_floatball; // the game's icon, shown by the recharge
        ClusterSdk.initListener(activity, game);
        ClusterSdk.onCreate(activity);
        YSDKApi.login(ePlatform.QQ); // the player signs in with QQ
        waitFor("loginSuccess", () -> game.got("loginSuccess"));

        server.settings.put("pay.balance", 60); // 6 yuan at 10 per yuan
        pay();
        waitFor("the balance dialog", () -> shows("余额支付"));
        assertTrue(shows("余额：6.00元"));
        click("确定");
        waitFor("paySuccess", () -> game.got("paySuccess 1 success"));
        PlatformServer.Call delivery = server.last("/v1/pay/yyb");
        assertEquals("60", delivery.param("amt"));
        assertEquals("qq", delivery.param("pay_type"));

        pay(); // the balance is spent: the recharge, left unpaid
        waitFor("payFail", () -> game.got("payFail 用户取消支付"));
        assertTrue(YSDKApi.calls.contains("recharge 1 60"));

        PayRet paid = new PayRet();
        paid.extendInfo = "save";
        YSDKApi.setNextPayResult(paid); // ret 0, payState 0: paid
        int polls = server.calls("/v1/pay/yyb").size();
        pay();
        waitFor("paySuccess of the recharge", () -> game.got("paySuccess 1 save"));
        waitFor("the delivery poll", () -> server.calls("/v1/pay/yyb").size() > polls);
    }
}
