package com.cybefen.clustersdk;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dordadex.engine.DordaDexEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** onCreate when both permissions are already held (its own class: the consent gate opens once). */
@RunWith(RobolectricTestRunner.class)
public class ConsentGrantedTest {

    @Test
    public void noDialogTheDeviceIsActivatedAndLoginGoesOn() throws Exception {
        GameStart start = new GameStart(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Holds the activation answer back for 30 s, so the later reports find that request still
        // open.
        start.server.settings.put("activation_delay", 30000L);
        start.started();
        ClusterSdk.login(start.activity);
        waitFor("login to go on", () -> shadowOf(start.app).peekNextStartedActivity() != null);
        // With both permissions already held, the privacy policy is never fetched.
        assertNull(start.server.last("/sdk/v1/privacy/policy"));
        waitFor("the activation", () -> start.server.last("/v1/activation") != null);
        assertTrue(new JSONObject(start.server.last("/v1/activation").header("Info")).getBoolean("phone_state_permission"));
        assertFalse(shows("在开启游戏旅途前"));

        // while the activation is still out, a second report waits its turn five times and gives up;
        // a later one leaves it to the request in flight
        DordaDexEngine.getEngineInstance().uploadInfo();
        // 8.5 s is long enough for the second report's waits to run out while the activation is
        // still open.
        settle(8500);
        DordaDexEngine.getEngineInstance().uploadInfo();
    }
}
