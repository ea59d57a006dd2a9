/*
 * Checks the order a pay call sends and what follows it. After a warm-up, a 600 pay and a full
 * `ClusterSdk.pay` issued back to back open a single cashier. The last `/sdk/v2/jzac` request
 * carries the full call's arguments. With `pay.paid` set, the order is reported with the channel
 * and the channel sees the money in fen. The overload without extension data sends it empty, and a
 * non-numeric price fails without a cashier.
 */
package com.dordadex.ui.pay;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import com.cybefen.channel.utils.ChannelHelper;
import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.R;
import com.cybefen.standin.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

    @Test
    public void signedOrderOpensTheCashierAndIsReportedOnceRepeatsAndRefusalsAside() throws Exception {
        PayGame g = new PayGame();
        // `pay.paid` makes the server treat the order as paid, which leads to the report and
        // `onPayEvent` checked below.
        g.server.settings.put("pay.paid", true);
        // This is set before login so that the report carries channel `c1`.
        ChannelHelper.getInstance().channelStr = "c1";
        g.loggedIn();
        // a first pay loads what paying needs, so the pair below is timed warm, however slow that was
        g.openCashier();
        click("关闭");
        g.pay("600");
        ClusterSdk.pay(g.activity, "gold60", "60 Gold", "60 gold coins", "600", "CNY", "r1", "s1", "Hero", "order-77", "cb-info", 1);
        waitFor("the cashier", () -> shows("支付宝支付"));
        settle(300);
        // the repeat inside the double-click window is dropped: one cashier
        assertEquals(1, windows().stream().filter(w -> w.findViewById(R.id.tv_dialog_pay_obtain_ali) != null).count());
        PlatformServer.Call order = g.server.last("/sdk/v2/jzac");
        assertEquals("600", order.param("fs_value"));
        assertEquals("order-77", order.param("game_fs_num"));
        assertEquals("r1", order.param("role_id"));
        assertEquals("Hero", order.param("role_name"));
        assertEquals("s1", order.param("server_id"));
        // Both `server_id` and `server` take the same server argument, `s1`.
        assertEquals("s1", order.param("server"));
        assertEquals("60 Gold", order.param("props_name"));
        assertEquals("cb-info", order.param("extend_data"));
        assertTrue(shows("【s1】Hero"));
        // 600 fen is shown as 6.
        assertEquals("6", find("6").getText().toString());
        assertTrue(shows("未使用"));
        // the purchase report: the server has the order paid, the channel gets the money in fen
        waitFor("the pay event", () -> ChannelHelper.getInstance().events.contains("onPayEvent 600"));
        assertEquals("c1", g.server.last("/v1/order/sdk/report").param("channel"));
        click("关闭");

        // Waiting 1.1 seconds moves past the double-click window, so the next call is not dropped.
        settle(1100);
        ClusterSdk.pay(g.activity, "gold60", "60 Gold", "60 gold coins", "600", "CNY", "r1", "s1", "Hero", "order-77", 1);
        // The overload without the extension argument sends `extend_data` as an empty string.
        waitFor("the cashier of the deprecated call", () -> "".equals(g.server.last("/sdk/v2/jzac").param("extend_data"))
                && shows("支付宝支付"));
        assertEquals("order-77", g.server.last("/sdk/v2/jzac").param("game_fs_num"));
        click("关闭");

        // A price that is not a number fails with a `payFail` naming the amount, and no cashier
        // opens.
        g.pay("abc");
        waitFor("payFail", () -> g.game.got("payFail 订单金额（abc）有误"));
        assertFalse(shows("支付宝支付"));
    }
}
