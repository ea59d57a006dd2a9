/*
 * With no external menu urls configured, each menu entry opens an SDK page. `客服` and `公告` start
 * `WebActivity` with a title and a url built from a constant. `账号` and `礼包` start the user center,
 * the latter with load `gift_package`. `切换账号` opens the account screen, clears the login state and
 * sends `/v1/logout`. Opening the menu also reports `CLICK_FLOAT_BALL`.
 */
package com.dordadex.view.floatview;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.dordadex.http.update.bean.Event;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.ui.activity.SdkUserCenterActivity;
import com.dordadex.ui.activity.WebActivity;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest extends FloatTestBase {

    /** The stand-in's default menu config has no outer urls, so both slots fall back to the SDK's pages. */
    @Test
    public void tapOpensTheMenuAndItsEntries() throws Exception {
        loggedIn();
        tapBall();
        waitFor("the menu", () -> shows("player1"));
        waitFor("the tap report", () -> reported(Event.CLICK_FLOAT_BALL));
        click("客服");
        // The expected url is the service constant followed by the text `1001&skin=blue`.
        assertPage(startNext(WebActivity.class), "客服", WebActivity.SERVICE_URL + "1001&skin=blue");
        click("公告");
        assertPage(startNext(WebActivity.class), "公告", WebActivity.ANNOUNCE_URL + "1001&skin=blue");
        click("账号");
        started(SdkUserCenterActivity.class);
        click("礼包");
        assertEquals("gift_package", started(SdkUserCenterActivity.class).getStringExtra("load"));
        click("切换账号");
        started(AccountObtainActivity.class);
        assertFalse(UserUtils.getLoginOkState());
        waitFor("the logout request", () -> server.last("/v1/logout") != null);
    }

    /**
     * Finds the title TextView and the web view by widget resource name, then compares the title
     * text and the loaded url.
     */
    private static void assertPage(WebActivity page, String title, String url) {
        assertEquals(title, ((TextView) page.findViewById(CommonUtils.getWidgetRes("tv_activity_web_title"))).getText());
        assertEquals(url, loaded(page.findViewById(CommonUtils.getWidgetRes("wv_activity_web_content"))));
    }
}
