/*
 * Checks how the server's real-name strategy steers login. When it is not mandatory, no dialog
 * shows and the game gets identifySuc false. After the strategy is fetched again as mandatory and
 * not closeable, the dialog shows without its close icon.
 */
package com.dordadex.ui.identity;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.utils.IdentifyConfigUtils;
import com.dordadex.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IdentifyStrategyTest {

    @Test
    public void notMandatoryShowsNothingAndNotCloseableHidesTheCloseIcon() throws Exception {
        IdentityGame g = new IdentityGame(Map.of("is_mandatory_real_name", 0));
        g.server.register("dave", "pass123");
        g.login("dave", "pass123");
        settle(500);
        assertFalse(shows("提交认证"));
        // Even with no dialog, the game is told, with false.
        assertTrue(g.game.got("identifySuc false"));

        ClusterSdk.logout(g.activity);
        waitFor("logoutCallback", () -> g.game.got("logoutCallback true"));
        g.server.settings.put("strategy", Map.of("is_mandatory_real_name", 1, "is_close_real_name_auth", 0));
        IdentifyConfigUtils.getIdentifyConfigFromServer();
        // The wait confirms the refetched strategy is stored before the next login reads it.
        waitFor("the new strategy", () -> UserUtils.getIdentifyConfig().getIs_close_real_name_auth() == 0);
        g.login("dave", "pass123");
        waitFor("the real-name dialog", () -> shows("提交认证"));
        // Not closeable: the icon is hidden or gone, anything but visible.
        assertNotEquals(View.VISIBLE, g.closeIcon("IdentifyDialog"));
    }
}
