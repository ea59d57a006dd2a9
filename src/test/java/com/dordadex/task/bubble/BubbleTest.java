/*
 * Puts a bubble on the server, moves two minutes on so it is fetched, and checks that it shows and
 * then hides by itself no sooner than eight seconds of wall time after it was asked for. A second
 * bubble is then tapped. It hides at once, opens its jump_url as a floating page with the platform
 * token appended, and reports a type 1 click with the bubble's log slug.
 */
package com.dordadex.task.bubble;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import com.cybefen.clustersdk.DataManager;
import com.cybefen.standin.PlatformServer;
import com.dordadex.view.floatview.FloatTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest extends FloatTestBase {

    @Test
    public void bubbleShowsForEightSecondsAndItsTapReportsAndOpensThePage() throws Exception {
        loggedIn();
        // Taken before the bubble is even set, so 8000 ms measured from here is a lower bound on
        // its showing time.
        long asked = System.currentTimeMillis();
        server.settings.put("bubble", map("content", "首充双倍", "jump_mode", 2, "jump_url", "https://h5.gamesdk.example/#/pay?a=1"));
        later(2 * 60 * 1000);
        waitFor("the bubble", () -> shows("首充双倍"));
        waitFor("the bubble to go", () -> !shows("首充双倍"));
        // its timer runs on the wall clock from the showing, which came after the bubble was asked for
        assertTrue(System.currentTimeMillis() - asked >= 8000);

        // The second bubble has a different text and URL, so its showing cannot be mistaken for
        // the first.
        server.settings.put("bubble", map("content", "礼包上线", "jump_mode", 2, "jump_url", "https://h5.gamesdk.example/#/gift"));
        later(2 * 60 * 1000);
        waitFor("the next bubble", () -> shows("礼包上线"));
        click("礼包上线");
        assertFalse(shows("礼包上线"));
        String token = bare(DataManager.getInstance().platformToken.getPlatformToken());
        assertEquals("https://h5.gamesdk.example/#/gift?token=" + token, floatingPage());
        waitFor("the click report", () -> server.last("/publisher/sdk/v1/click/strategy") != null);
        PlatformServer.Call click = server.last("/publisher/sdk/v1/click/strategy");
        assertEquals("1", click.param("type"));
        // strategy_slug must be the log slug of the bubble BubbleApi holds, the one just tapped.
        assertEquals(BubbleApi.getInstance().getBubble().getLog_slug(), click.param("strategy_slug"));
    }
}
