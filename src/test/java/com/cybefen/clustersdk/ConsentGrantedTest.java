package com.cybefen.clustersdk;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** onCreate when both permissions are already held (its own class: the consent gate opens once). */
@RunWith(RobolectricTestRunner.class)
public class ConsentGrantedTest {

    @Test
    public void noDialogTheDeviceIsActivatedAndLoginGoesOn() throws Exception {
        GameStart start = GameStart.granted();
        ClusterSdk.login(start.activity);
        waitFor("login to go on", () -> shadowOf(start.app).peekNextStartedActivity() != null);
        assertNull(start.server.last("/sdk/v1/privacy/policy"));
        waitFor("the activation", () -> start.server.last("/v1/activation") != null);
        assertTrue(new JSONObject(start.server.last("/v1/activation").header("Info")).getBoolean("phone_state_permission"));
        assertFalse(shows("在开启游戏旅途前"));
    }
}
