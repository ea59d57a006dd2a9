/*
 * Logs in with two dynamic-content items from the server, then moves five minutes on so the float
 * ball's red dot shows. Each item is opened from the ball's rolling menu. The first item starts
 * ActiveCenterActivity and gets a read log, yet the dot stays. The second, with 80 by 80 size,
 * opens as a floating page, after which the dot hides. Both URLs get the platform token appended
 * as a token parameter.
 */
package com.dordadex.task;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cybefen.clustersdk.DataManager;
import com.cybefen.clustersdk.R;
import com.dordadex.ui.activity.ActiveCenterActivity;
import com.dordadex.view.floatview.FloatPopup;
import com.dordadex.view.floatview.FloatTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ObtainDynamicContentTest extends FloatTestBase {

    @Test
    public void dynamicContentShowsTheRedDotAndTitlesAndOpensThem() throws Exception {
        loggedIn("dynamic", Arrays.asList(
                map("id", 1, "title", "新服开启", "load_type", 2, "display_type", 2, "url", "https://h5.gamesdk.example/#/n/1"),
                map("id", 2, "title", "限时活动", "load_type", 1, "display_type", 1, "width", "80", "height", "80",
                        "url", "https://h5.gamesdk.example/#/n/2")));
        View redDot = FloatPopup.getInstance().getContentView().findViewById(R.id.float_ball_red_dot);
        later(5 * 60 * 1000);
        waitFor("the red dot", () -> redDot.getVisibility() == View.VISIBLE);
        // The expected token is the stored platform token passed through bare, and is the same for
        // both URLs.
        String token = bare(DataManager.getInstance().platformToken.getPlatformToken());
        tapBall();
        clickTitle("新服开启");
        waitFor("the page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("https://h5.gamesdk.example/#/n/1?token=" + token,
                started(ActiveCenterActivity.class).getStringExtra(ActiveCenterActivity.KEY_URL));
        waitFor("the read log", () -> server.last("/sdk/v1/ball/user/log/1") != null);
        // Opening one of the two items leaves the red dot showing.
        assertEquals(View.VISIBLE, redDot.getVisibility());

        clickTitle("限时活动");
        assertEquals("https://h5.gamesdk.example/#/n/2?token=" + token, floatingPage());
        // Only after the second item is opened does the dot go.
        assertEquals(View.GONE, redDot.getVisibility());
        assertFalse(shows("player1"));
    }

    /** Clicks the menu line once it rolls to the title. */
    private static void clickTitle(String title) {
        // The menu line rolls between titles; up to three 3-second steps are waited for the title
        // before the click is tried anyway.
        for (int i = 0; i < 3 && !shows(title); i++) {
            later(3000);
        }
        click(title);
    }
}
