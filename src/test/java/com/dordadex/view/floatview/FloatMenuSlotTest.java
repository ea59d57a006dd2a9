/*
 * Checks `helper_menu` entries whose urls are external. Load type 2 starts `ActiveCenterActivity`
 * in portrait on the url plus the user token. Load type 1 opens a floating page dialog sized by
 * percentages of the screen. The game switches to landscape while that dialog shows and returns to
 * its earlier orientation when it closes.
 */
package com.dordadex.view.floatview;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;

import com.dordadex.ui.activity.ActiveCenterActivity;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuSlotTest extends FloatTestBase {

    /** Outer urls of helper_menu: load type 2 opens the page activity, 1 a floating page. */
    @Test
    public void outerMenuUrlsOpenInThePageActivityOrAFloatingPage() throws Exception {
        loggedIn("initialization", map("helper_menu", Arrays.asList(
                map("name", "福利", "url_type", 1, "load_type", 2, "display_type", 2,
                        "url", "https://h5.gamesdk.example/#/gift"),
                map("name", "活动", "url_type", 1, "load_type", 1, "display_type", 1, "width", "80", "height", "50",
                        "url", "https://h5.gamesdk.example/#/news?tab=1"))));
        String token = bare(UserUtils.getUserToken());
        // The orientation before the menu opens is kept so the last assertion can check that it is
        // restored.
        int before = activity.getRequestedOrientation();
        tapBall();
        waitFor("the menu", () -> shows("player1") && shows("福利"));
        click("福利");
        Intent intent = started(ActiveCenterActivity.class);
        // Robolectric only records started intents, so the intent is replayed into a built
        // activity to inspect it.
        ActiveCenterActivity page = Robolectric.buildActivity(ActiveCenterActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        // The url has no query, so the token joins with `?`; the news url already has `?tab=1`, so
        // its token joins with `&`.
        assertEquals("https://h5.gamesdk.example/#/gift?token=" + token,
                loaded(page.findViewById(CommonUtils.getWidgetRes("web_view"))));

        // The entry is clicked by its slot label `公告`, while its url comes from the item
        // configured with name `活动`.
        click("公告");
        assertEquals("https://h5.gamesdk.example/#/news?tab=1&token=" + token, floatingPage());
        assertFalse(shows("player1"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        View content = pageDialog().getView().findViewById(CommonUtils.getWidgetRes("ll_content"));
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The width percentage applies to the longer screen side and the height percentage to the
        // shorter: on 800x480, 80% gives 640 and 50% gives 240.
        assertEquals(Math.max(screen.widthPixels, screen.heightPixels) * 80 / 100, content.getLayoutParams().width);
        assertEquals(Math.min(screen.widthPixels, screen.heightPixels) * 50 / 100, content.getLayoutParams().height);
        pageDialog().getView().findViewById(CommonUtils.getWidgetRes("iv_close")).performClick();
        waitFor("the page closing", () -> pageDialog() == null);
        assertEquals(before, activity.getRequestedOrientation());
    }
}
