package com.dordadex.view.floatview;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.standin.PlatformServer;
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
public class FloatPopupTest extends FloatTestBase {

    @Test
    public void ballSnapsToTheNearEdgeHalfHidesAndGoesOnPause() throws Exception {
        loggedIn();
        View content = FloatPopup.getInstance().getContentView();
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) content.getRootView().getLayoutParams();
        assertEquals(0, window.x);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int ballSize = ball().getWidth();
        touch(10, 200, width * 3 / 4f, 220);
        assertEquals(width - ballSize, window.x);
        later(3400);
        assertEquals(1f, content.getAlpha(), 0.01f);
        later(600);
        assertEquals(0.6f, content.getAlpha(), 0.01f);
        assertEquals(ballSize / 2f, content.getX(), 1f);
        ClusterSdk.onPause(activity);
        assertFalse(FloatPopup.getInstance().isShowing());
    }

    @Test
    public void tapOpensTheMenuAndItsEntries() throws Exception {
        loggedIn();
        tapBall();
        waitFor("the menu", () -> shows("player1"));
        waitFor("the tap report", () -> reported(server, Event.CLICK_FLOAT_BALL));
        click("客服");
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

    private static void assertPage(WebActivity page, String title, String url) {
        assertEquals(title, ((TextView) page.findViewById(CommonUtils.getWidgetRes("tv_activity_web_title"))).getText());
        assertEquals(url, loaded((WebView) page.findViewById(CommonUtils.getWidgetRes("wv_activity_web_content"))));
    }

    static boolean reported(PlatformServer server, Event event) {
        for (PlatformServer.Call call : server.calls("/currency/v1/event/reporting")) {
            if (event.getVal().equals(call.param("event_type_id"))) {
                return true;
            }
        }
        return false;
    }
}
