/*
 * Checks that when the server's login answer carries no platform id, the SDK asks for the id again
 * before any grade poll, and that the next grade poll then goes out exactly once. GameStart drives
 * init and login, and the server records its calls per path.
 */
package com.dordadex.task.levelup;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.cybefen.clustersdk.DataManager;
import com.cybefen.clustersdk.GameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The level-up poll after a pass that had no platform id (its own class: the id's gate opens once a process). */
@RunWith(RobolectricTestRunner.class)
public class LevelUpPollTest {
    private static final String GRADE = "/currency/v1/user/grade/strategy";

    @Test
    public void aPassWithoutThePlatformIdAsksForItAndThePollStaysSingle() throws Exception {
        GameStart start = new GameStart(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The login answer leaves the platform id empty, so the id has to come from a later
        // request; the wait below expects pg1001 from it.
        start.server.settings.put("empty_platform_id", true);
        start.started().login();
        waitFor("the id asked again", () -> DataManager.getInstance().platformId != null
                && "pg1001".equals(DataManager.getInstance().platformId.getPlatform_game_id()));
        // The id has arrived, yet no grade poll has been sent at this point.
        assertTrue(start.server.calls(GRADE).isEmpty());

        // Moves the main looper's clock two minutes on, so a poll scheduled on it becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor("the next poll", () -> !start.server.calls(GRADE).isEmpty());
        settle(1000);
        // The extra second lets a duplicate poll arrive if there were one; exactly one must be
        // recorded.
        assertEquals(1, start.server.calls(GRADE).size());
    }
}
