/*
 * Checks the heartbeat sent to `/sdk/v1/indulge`. No request goes out before login and one goes
 * out after it. Each five-minute advance of the main looper then sends another, and the server's
 * reply decides which dialog shows. `beats` counts the recorded calls and `nextBeat` moves
 * simulated time forward. Logging out from the minority dialog must leave the count unchanged
 * afterward.
 */
package com.dordadex.ui.identity.work;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dordadex.ui.identity.IdentityGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AntiTaskTest {
    private IdentityGame g;

    private int beats() {
        return g.server.calls("/sdk/v1/indulge").size();
    }

    /** Lets one heartbeat period pass and waits for the request it sends. */
    private void nextBeat() {
        int before = beats();
        // Five minutes of looper time is taken to cover one heartbeat period; if no new call is
        // recorded, the `waitFor` fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor("the next heartbeat", () -> beats() > before);
    }

    @Test
    public void heartbeatShowsWhatTheServerAsksAndStopsOnLogout() throws Exception {
        // Cancels any task still held by the singleton from earlier work in the same process, so
        // the zero count checked below means something.
        AntiTask.getInstance().cancel();
        g = new IdentityGame(Map.of("is_mandatory_real_name", 0));
        settle(300);
        assertEquals(0, beats());

        g.server.register("erin", "pass123");
        g.login("erin", "pass123");
        waitFor("the first heartbeat", () -> beats() == 1);
        settle(500);
        assertFalse(shows("提交认证"));

        // The `indulge` setting shapes the next heartbeat reply: type `auth` with `closeable` true
        // brings up the real-name dialog.
        g.server.settings.put("indulge", Map.of("shouldNotify", true, "type", "auth", "closeable", true));
        nextBeat();
        waitFor("the real-name dialog", () -> shows("提交认证"));

        g.server.settings.put("indulge", Map.of("shouldNotify", true, "type", "offline", "closeable", false,
                "msg", Map.of("smfcm_1005", "已到宵禁时间", "smfcm_1006", "请明天再来")));
        nextBeat();
        waitFor("the minority dialog", () -> shows("已到宵禁时间"));
        assertTrue(shows("请明天再来"));
        assertFalse(shows("提交认证"));
        click("退出登录");
        waitFor("logoutCallback", () -> g.game.got("logoutCallback true"));

        int beats = beats();
        // Fifteen minutes spans three heartbeat periods, so an unchanged count shows the heartbeat
        // stopped at logout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        settle(1000);
        assertEquals(beats, beats());
    }
}
