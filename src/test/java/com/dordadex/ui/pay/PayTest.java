package com.dordadex.ui.pay;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.cybefen.channel.utils.ChannelHelper;
import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.DataManager;
import com.cybefen.clustersdk.R;
import com.cybefen.standin.PayEndpoints;
import com.cybefen.standin.PlatformServer;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The cashier of a logged-in game, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final Game game = new Game();
    private final Application app = RuntimeEnvironment.getApplication();
    private PlatformServer server;
    private Activity activity;

    private void start() throws Exception {
        server.settings.put("strategy", Map.of("is_mandatory_real_name", 0));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClusterSdk.init(app, "1001");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.initListener(activity, game);
        ClusterSdk.onCreate(activity);
        server.register("payer", "pay123");
        UserUtils.saveUserInfo("payer", "pay123");
        ClusterSdk.login(activity);
        startNext(AccountObtainActivity.class);
        waitFor("loginSuccess", () -> game.got("loginSuccess"));
        waitFor("the platform id", () -> DataManager.getInstance().platformId != null);
    }

    private void pay(String price) {
        settle(1100); // past the double-click window
        ClusterSdk.pay(activity, "gold60", "60 Gold", "60 gold coins", price, "CNY", "r1", "s1", "Hero", "order-77", "cb-info", 1);
    }

    private void openCashier() {
        pay("600");
        waitFor("the cashier", () -> shows("支付宝支付"));
    }

    /** Makes an app answer the link, as an installed one would. */
    private void install(String link) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.wallet";
        info.activityInfo.name = "com.example.wallet.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
    }

    private String qrUrl() {
        for (View root : windows()) {
            View web = root.findViewById(R.id.wv_pay_qr_code);
            if (web != null) {
                return shadowOf((WebView) web).getLastLoadedUrl();
            }
        }
        return null;
    }

    @Test
    public void orderIsSignedAndTheCashierShowsServerRoleAndPrice() throws Exception {
        server = freshServer();
        start();
        openCashier();
        PlatformServer.Call order = server.last("/sdk/v2/jzac");
        assertEquals("600", order.param("fs_value"));
        assertEquals("order-77", order.param("game_fs_num"));
        assertEquals("r1", order.param("role_id"));
        assertEquals("Hero", order.param("role_name"));
        assertEquals("s1", order.param("server_id"));
        assertEquals("s1", order.param("server"));
        assertEquals("60 Gold", order.param("props_name"));
        assertEquals("cb-info", order.param("extend_data"));
        assertTrue(shows("【s1】Hero"));
        assertEquals("6", find("6").getText().toString());
        assertTrue(shows("未使用"));
        click("关闭");

        settle(1100);
        ClusterSdk.pay(activity, "gold60", "60 Gold", "60 gold coins", "600", "CNY", "r1", "s1", "Hero", "order-77", 1);
        waitFor("the cashier of the deprecated call", () -> shows("支付宝支付"));
        order = server.last("/sdk/v2/jzac");
        assertEquals("600", order.param("fs_value"));
        assertEquals("", order.param("extend_data"));
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(String voucherName) {
        View view = find(voucherName);
        while (!(view.getParent() instanceof android.widget.ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void aChosenVoucherLowersThePriceAndGoesWithThePayment() throws Exception {
        server = freshServer();
        server.settings.put("pay.vouchers", List.of(PayEndpoints.voucher(11, 21, "1元代金券", 1f, 5f, 1),
                PayEndpoints.voucher(12, 22, "已过期券", 2f, 0f, 0), PayEndpoints.voucher(13, 23, "满10元券", 3f, 10f, 1)));
        start();
        openCashier();
        click("未使用");
        waitFor("the vouchers", () -> shows("已过期券"));
        tap(row("已过期券"));
        assertFalse(((RadioButton) row("已过期券").findViewById(R.id.cb_select)).isChecked());
        tap(row("1元代金券"));
        assertTrue(((RadioButton) row("1元代金券").findViewById(R.id.cb_select)).isChecked());
        click("确定");
        waitFor("the price after the voucher", () -> shows("-￥1"));
        assertEquals("5", find("5").getText().toString());
        assertTrue(shows("1元代金券"));
        assertEquals("6", find("6").getText().toString());

        click("微信支付"); // not installed: the QR code, paid with the voucher
        waitFor("the WeChat QR request", () -> server.last("/sdk/v2/wx/scan") != null);
        assertEquals("11", server.last("/sdk/v2/wx/scan").param("user_coupon_id"));
        assertEquals("21", server.last("/sdk/v2/wx/scan").param("coupon_id"));
        waitFor("the QR code", () -> qrUrl() != null);
        click("返回");

        // the client does not check the minimum spend; the server refuses the voucher
        click("-￥1");
        waitFor("the vouchers", () -> shows("满10元券"));
        tap(row("满10元券"));
        click("确定");
        install("alipays://platformapi/startApp");
        click("支付宝支付");
        waitFor("payFail", () -> game.got("payFail 代金券不可用"));
    }

    @Test
    public void alipayGoesToQrCodeOrTheNativeSdk() throws Exception {
        server = freshServer();
        start();
        openCashier();
        click("支付宝支付");
        assertEquals("未安装支付宝，即将跳转至扫码支付", ShadowToast.getTextOfLatestToast());
        waitFor("the QR code", () -> qrUrl() != null);
        String number = server.last("/sdk/v2/ali/scan").param("fs_number");
        assertEquals("https://h5.paysite.example/#/qr_generate?url=https://h5.paysite.example/pay/ali/" + number, qrUrl());
        click("返回");

        install("alipays://platformapi/startApp");
        click("支付宝支付");
        waitFor("payFail", () -> game.got("payFail 取消支付"));
        assertEquals(number, server.last("/sdk/v2/pay/alipay").param("fs_number"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(shows("支付宝支付"));

        PayTask.setNextResultStatus("9000");
        openCashier();
        click("支付宝支付");
        waitFor("paySuccess", () -> game.got("paySuccess 1 success"));
    }

    @Test
    public void alipayByIpaynowShowsItsResult() throws Exception {
        server = freshServer();
        server.settings.put("pay.alipay_way", "right_now_al_pay");
        start();
        install("alipays://platformapi/startApp");
        openCashier();
        click("支付宝支付");
        waitFor("the Ipaynow result", () -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.last("/sdk/v2/pay/rightNowPay"));
        assertNull(server.last("/sdk/v2/pay/alipay"));
    }

    @Test
    public void wechatGoesToQrCodeOrOpensThePayPage() throws Exception {
        server = freshServer();
        start();
        openCashier();
        click("微信支付");
        waitFor("the QR code", () -> qrUrl() != null);
        String number = server.last("/sdk/v2/wx/scan").param("fs_number");
        assertTrue(qrUrl().endsWith("url=weixin://wxpay/bizpayurl?pr=" + number));
        click("返回");

        install("weixin://wap/pay?test");
        click("微信支付");
        waitFor("the cashier to close", () -> !shows("支付宝支付"));
        assertEquals("支付跳转中", ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(app).getNextStartedActivity();
        while (opened != null && opened.getData() == null) {
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(opened.getDataString().startsWith("https://wx.tenpay.com/") && opened.getDataString().contains(number));
    }

    @Test
    public void aRepeatedPayIsDroppedAndARefusedOrderFails() throws Exception {
        server = freshServer();
        start();
        settle(1100);
        ClusterSdk.pay(activity, "gold60", "60 Gold", "60 gold coins", "600", "CNY", "r1", "s1", "Hero", "order-77", "cb-info", 1);
        ClusterSdk.pay(activity, "gold60", "60 Gold", "60 gold coins", "600", "CNY", "r1", "s1", "Hero", "order-77", "cb-info", 1);
        waitFor("the cashier", () -> shows("支付宝支付"));
        settle(300);
        assertEquals(1, server.calls("/sdk/v2/jzac").size());
        click("关闭");

        pay("abc");
        waitFor("payFail", () -> game.got("payFail 订单金额（abc）有误"));
        assertFalse(shows("支付宝支付"));
    }

    @Test
    public void thePaidMoneyIsReportedToTheChannelInFen() throws Exception {
        server = freshServer();
        server.settings.put("pay.paid", true);
        ChannelHelper.getInstance().channelStr = "c1";
        start();
        openCashier();
        waitFor("the pay event", () -> ChannelHelper.getInstance().events.contains("onPayEvent 600"));
        assertEquals("c1", server.last("/v1/order/sdk/report").param("channel"));
        ChannelHelper.getInstance().channelStr = null;
    }
}
