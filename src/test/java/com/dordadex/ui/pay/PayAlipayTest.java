/*
 * Walks the `支付宝支付` button through three outcomes. While no app handles the `alipays` scheme, it
 * toasts and shows a QR page built from the `/sdk/v2/ali/scan` order. Once `installAppFor` makes
 * the scheme resolvable, it calls `/sdk/v2/pay/alipay` and the default `PayTask` result reports
 * `payFail`. After `setNextResultStatus("9000")`, the same button reports `paySuccess`.
 */
package com.dordadex.ui.pay;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PayAlipayTest {

    @Test
    public void alipayGoesToQrCodeOrTheNativeSdk() throws Exception {
        PayGame g = new PayGame().loggedIn();
        g.openCashier();
        click("支付宝支付");
        assertEquals("未安装支付宝，即将跳转至扫码支付", ShadowToast.getTextOfLatestToast());
        waitFor("the QR code", () -> PayGame.qrUrl() != null);
        String number = g.server.last("/sdk/v2/ali/scan").param("fs_number");
        // The QR page url carries the URL-encoded pay address, which ends with the scan order
        // number; for number N it ends in `%2Fali%2FN`.
        assertEquals("https://h5.paysite.example/#/qr_generate?url=https%3A%2F%2Fh5.paysite.example%2Fpay%2Fali%2F" + number, PayGame.qrUrl());
        click("返回");

        installAppFor("alipays://platformapi/startApp");
        click("支付宝支付");
        waitFor("payFail", () -> g.game.got("payFail 取消支付"));
        // The app payment reuses the order number from the scan request.
        assertEquals(number, g.server.last("/sdk/v2/pay/alipay").param("fs_number"));
        // One and a half seconds of looper time lets the cashier close after the failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(shows("支付宝支付"));

        PayTask.setNextResultStatus("9000");
        g.openCashier();
        click("支付宝支付");
        waitFor("paySuccess", () -> g.game.got("paySuccess 1 success"));
    }
}
