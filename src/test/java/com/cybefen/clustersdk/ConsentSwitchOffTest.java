package com.cybefen.clustersdk;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** onCreate on a first run with the server's privacy switch off (its own class: the consent gate opens once). */
@RunWith(RobolectricTestRunner.class)
public class ConsentSwitchOffTest {

    @Test
    public void noDialogAndLoginGoesOn() throws Exception {
        GameStart start = new GameStart();
        start.server.settings.put("privacy_open", false);
        start.started();
        ClusterSdk.login(start.activity);
        waitFor("login to go on", () -> shadowOf(start.app).peekNextStartedActivity() != null);
        // The policy is still fetched. It is the switch in it that keeps the dialog away.
        assertNotNull(start.server.last("/sdk/v1/privacy/policy"));
        // Gives a dialog time to appear, if one were coming.
        settle(300);
        assertFalse(shows("在开启游戏旅途前"));
    }
}
