/*
 * Checks that after a login the SDK fetches a platform token, using the account's token, and then
 * the platform game id, using that platform token. Both results are kept in DataManager.
 */
package com.cybefen.clustersdk;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import com.cybefen.standin.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The platform token and id fetched after a login (its own class: their gates open once a process). */
@RunWith(RobolectricTestRunner.class)
public class PlatformIdsTest {

    @Test
    public void loginFetchesTheTokenThenTheIdWithIt() throws Exception {
        GameStart start = GameStart.granted();
        PlatformServer.Account account = start.login();
        assertTrue(start.game.got("loginSuccess " + account.slug + " " + account.token)); // the kept account's own result
        DataManager data = DataManager.getInstance();
        // The id is fetched after the token, so waiting for it covers both calls.
        waitFor("the platform id", () -> data.platformId != null);
        assertEquals(account.token, start.server.last("/sdk/v1/platform/login").header("Authorization"));
        PlatformServer.Call id = start.server.last("/currency/v1/platform/game");
        // The id request is authorized with the platform token, not with the account token.
        assertEquals(data.platformToken.getPlatformToken(), id.header("Authorization"));
        assertEquals("1001", id.param("game_id"));
        assertEquals("pg1001", data.platformId.getPlatform_game_id());
    }
}
