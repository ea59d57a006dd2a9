/*
 * Checks the `微信支付` button and the Ipaynow route for `支付宝支付`. Without an app for the weixin
 * scheme, the QR url encodes a weixin pay link ending in the order number. With `pay.alipay_way`
 * set to `right_now_al_pay`, the other button calls `/sdk/v2/pay/rightNowPay` and never
 * `/sdk/v2/pay/alipay`. Once the weixin scheme resolves, the cashier closes and an activity is
 * started on a pay page whose url holds the order number.
 */
package com.dordadex.ui.pay;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayWechatTest {

    @Test
    public void wechatGoesToQrCodeOrOpensThePayPageAndIpaynowShowsItsResult() throws Exception {
        PayGame g = new PayGame();
        // This has to be set before login and the cashier fetch the pay config.
        g.server.settings.put("pay.alipay_way", "right_now_al_pay");
        g.loggedIn().openCashier();
        click("微信支付");
        waitFor("the QR code", () -> PayGame.qrUrl() != null);
        String number = g.server.last("/sdk/v2/wx/scan").param("fs_number");
        // For number N, the QR url ends in `weixin%3A%2F%2Fwxpay%2Fbizpayurl%3Fpr%3DN`.
        assertTrue(PayGame.qrUrl().endsWith("url=weixin%3A%2F%2Fwxpay%2Fbizpayurl%3Fpr%3D" + number));
        click("返回");

        installAppFor("alipays://platformapi/startApp"); // the server's way: Ipaynow
        click("支付宝支付");
        waitFor("the Ipaynow result", () -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        // The Ipaynow route reuses the number from the scan order.
        assertEquals(number, g.server.last("/sdk/v2/pay/rightNowPay").param("fs_number"));
        assertNull(g.server.last("/sdk/v2/pay/alipay"));

        installAppFor("weixin://wap/pay?test");
        click("微信支付");
        waitFor("the cashier to close", () -> !shows("支付宝支付"));
        assertEquals("支付跳转中", ShadowToast.getTextOfLatestToast());
        Intent opened;
        // Started intents without a data uri are passed over until the one that opens the pay
        // page.
        do {
            opened = shadowOf(g.app).getNextStartedActivity();
        } while (opened.getData() == null);
        assertTrue(opened.getDataString().startsWith("https://wx.tenpay.com/") && opened.getDataString().contains(number));
    }
}
