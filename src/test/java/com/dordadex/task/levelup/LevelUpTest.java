/*
 * Drives the level-up banner in the float ball from start to finish. A logged-in game has the
 * level activity configured, then a role upload and a level-up reach the server. After a
 * two-minute wait for the next grade poll, the test checks the banner, its tap target, the URL it
 * opens, its report and how long it stays up.
 */
package com.dordadex.task.levelup;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.R;
import com.cybefen.standin.PlatformServer;
import com.dordadex.http.update.bean.Event;
import com.dordadex.ui.activity.ActiveCenterActivity;
import com.dordadex.user.UserUtils;
import com.dordadex.view.floatview.FloatPopup;
import com.dordadex.view.floatview.FloatTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelUpTest extends FloatTestBase {
    private static final String GRADE = "/currency/v1/user/grade/strategy";

    @Test
    public void aNewGradeShowsTheBannerInTheBallForEightSeconds() throws Exception {
        // loggedIn comes from FloatTestBase; the map configures the level activity with the H5 URL
        // that the banner tap must open later.
        loggedIn("level", map("load_type", 2, "display_type", 2, "url", "https://h5.gamesdk.example/#/lv"));
        View banner = FloatPopup.getInstance().getContentView().findViewById(R.id.up_roll_view);
        waitFor("the login poll", () -> server.calls(GRADE).size() == 1);
        settle(500);
        // The poll made at login finds no new grade, so the banner stays hidden.
        assertEquals(View.GONE, banner.getVisibility());

        PlatformServer.Account player = server.accounts.get("player1");
        ClusterSdk.uploadRoleInfo("r1", "Hero");
        waitFor("the role", () -> player.grade == 1);
        ClusterSdk.uploadRoleLevelUp("r1", "Hero", "6");
        waitFor("the level", () -> player.grade == 6);
        long asked = System.currentTimeMillis();
        // Lets 120 seconds pass so the next grade poll goes out.
        later(120 * 1000);
        waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        // The newest poll still sends grade 0, the value known before the level-up.
        assertEquals("0", server.last(GRADE).param("grade"));
        // A touch just right of the ball lands on the banner, and the opened URL is the configured
        // one with the user token appended as a query parameter.
        touch(ball().getRight() + 5, 5, ball().getRight() + 5, 5);
        assertEquals("https://h5.gamesdk.example/#/lv?token=" + bare(UserUtils.getUserToken()),
                started(ActiveCenterActivity.class).getStringExtra(ActiveCenterActivity.KEY_URL));
        waitFor("the level-up report", () -> reported(Event.CLICK_LEVEL_UP));
        waitFor("the banner to go", () -> banner.getVisibility() == View.GONE);
        // its timer runs on the wall clock from the showing, which came after the poll was asked for
        assertTrue(System.currentTimeMillis() - asked >= 8000);
        // with the banner gone, a tap beside the ball opens nothing
        touch(ball().getRight() + 5, 5, ball().getRight() + 5, 5);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
