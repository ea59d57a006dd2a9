/*
 * Checks vouchers in the cashier. The server offers three; the expired one cannot be checked.
 * Choosing the 1元 voucher drops the shown price from 6 to 5 and sends its ids with the QR payment.
 * A voucher whose minimum spend the order doesn't meet can still be chosen, but the server then
 * refuses the app payment with `payFail`.
 */
package com.dordadex.ui.pay;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.cybefen.clustersdk.R;
import com.cybefen.standin.PayEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayVoucherTest {

    /**
     * Climbs from the label to the ancestor that is a direct child of the ListView. If no such
     * ancestor exists, `getParent` reaches null and the next loop check throws.
     */
    private static View row(String voucherName) {
        View view = find(voucherName);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A finger's tap (unlike performClick, it passes over a disabled row). */
    private static boolean tapChecks(String voucherName) {
        View row = row(voucherName);
        long now = SystemClock.uptimeMillis();
        // Raw down and up events go through the row's touch handling, which `performClick` would
        // bypass.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling runs the click work the tap posted, before the check state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The row is looked up again after the tap rather than reusing the earlier reference.
        return ((RadioButton) row(voucherName).findViewById(R.id.cb_select)).isChecked();
    }

    @Test
    public void aChosenVoucherLowersThePriceAndGoesWithThePayment() throws Exception {
        PayGame g = new PayGame();
        // The first voucher's 11 and 21 reappear below as `user_coupon_id` and `coupon_id`.
        g.server.settings.put("pay.vouchers", List.of(PayEndpoints.voucher(11, 21, "1元代金券", 1f, 5f, 1),
                PayEndpoints.voucher(12, 22, "已过期券", 2f, 0f, 0), PayEndpoints.voucher(13, 23, "满10元券", 3f, 10f, 1)));
        g.loggedIn().openCashier();
        click("未使用");
        waitFor("the vouchers", () -> shows("已过期券"));
        assertFalse(tapChecks("已过期券"));
        assertTrue(tapChecks("1元代金券"));
        click("确定");
        // The 6 price minus the 1 voucher gives the 5 asserted next.
        waitFor("the price after the voucher", () -> shows("-￥1"));
        assertEquals("5", find("5").getText().toString());
        assertTrue(shows("1元代金券"));
        assertEquals("6", find("6").getText().toString()); // the original price, struck through

        click("微信支付"); // not installed: the QR code, for the price after the voucher
        waitFor("the QR code", () -> PayGame.qrUrl() != null);
        assertEquals("11", g.server.last("/sdk/v2/wx/scan").param("user_coupon_id"));
        assertEquals("21", g.server.last("/sdk/v2/wx/scan").param("coupon_id"));
        click("返回");

        // the cashier lets a voucher through below its minimum spend; the server refuses it
        click("-￥1");
        waitFor("the vouchers", () -> shows("1元代金券") && find("1元代金券").getParent() != null && shows("确定"));
        ((ListView) row("1元代金券").getParent()).setSelection(2); // scrolled down to the last one
        waitFor("the last voucher", () -> shows("满10元券"));
        assertTrue(tapChecks("满10元券"));
        click("确定");
        // With the app scheme resolvable, the payment goes to the server, which refuses the
        // voucher.
        installAppFor("alipays://platformapi/startApp");
        click("支付宝支付");
        waitFor("payFail", () -> g.game.got("payFail 代金券不可用"));
    }
}
