/*
 * Drives the SDK's public entry points as a game would and checks what reaches the platform server
 * and the screen. Each test builds a GameStart, which resets the server and grants the listed
 * permissions. It then calls ClusterSdk and uses waitFor to run the main looper until a server
 * call, stored value or window shows up. The tests cover the init configuration and its one-time
 * activation report, device info in later request headers, crash reporting, role and level
 * reports, and the float ball following onResume and onPause.
 */
package com.cybefen.clustersdk;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.Manifest;
import android.app.Application;

import com.cybefen.channel.utils.ChannelHelper;
import com.cybefen.clustersdk.bean.Initialization;
import com.cybefen.standin.PlatformServer;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.SPUtils;
import com.dordadex.utils.Utils;
import com.dordadex.view.floatview.FloatPopup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** init, uploadDeviceInfo, the role reports and the non-Tencent lifecycle, as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class ClusterSdkTest {

    /**
     * Calls init twice. The server's menu and helper settings must be parsed into DataManager, and
     * the activation report must be sent only on the first call.
     */
    @Test
    public void initReportsActivationOnceAndKeepsTheServersConfiguration() throws Exception {
        GameStart start = new GameStart();
        Map<String, Object> menu = Map.of("name", "福利", "url_type", 1, "width", "80");
        // The server answers init with one helper menu entry and the H5 helper settings, and the
        // test checks them field by field below.
        start.server.settings.put("initialization", Map.of("helper_menu", Collections.singletonList(menu),
                "h5_helper", Map.of("is_h5_helper", 1, "helper_url", "https://h5.gamesdk.example/helper", "height", 90)));
        Application app = start.app;
        ClusterSdk.init(app, "1001");
        waitFor("the configuration", () -> DataManager.getInstance().initialization != null
                && "福利".equals(DataManager.getInstance().initialization.getHelper_menu().get(0).getName()));
        Initialization init = DataManager.getInstance().initialization;
        assertEquals("80", init.getHelper_menu().get(0).getWidth());
        assertEquals("https://h5.gamesdk.example/helper", init.getH5_helper().getHelper_url());
        assertEquals(90, init.getH5_helper().getHeight());
        assertEquals("1001", Utils.getGameId());
        waitFor("the real-name strategy", () -> UserUtils.getIdentifyConfig() != null);
        waitFor("the pay ways", () -> start.server.last("/sdk/v1/pay/type") != null);
        // first_open_app turning false marks that the activation report went out, so the second
        // init below must not report again.
        waitFor("the activation report", () -> !SPUtils.getBoolean(app, "first_open_app", true));
        ClusterSdk.init(app, "1001");
        // Gives any second report a second to arrive before the calls are counted.
        settle(1000);
        assertEquals(1, start.server.calls("/v1/sdk/report").size());
    }

    /**
     * With the phone-state permission granted, device info must go along with later requests as a
     * printable JSON header. An uncaught exception must be reported to the server and also reach
     * the handler set here.
     */
    @Test
    public void deviceInfoGoesWithLaterRequestsAndCrashesAreReported() throws Exception {
        GameStart start = new GameStart(Manifest.permission.READ_PHONE_STATE);
        ClusterSdk.init(start.app, "1001");
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // Set before uploadDeviceInfo; the test expects the crash to reach this handler exactly
        // once.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        ChannelHelper.getInstance().events.clear();
        ClusterSdk.uploadDeviceInfo(start.app);
        assertTrue(ChannelHelper.getInstance().events.contains("startApp true"));
        ClusterSdk.uploadRoleInfo("r1", "Hero");
        waitFor("a later request", () -> start.server.last("/v1/role") != null);
        String info = start.server.last("/v1/role").header("Info");
        // Every character of the Info header must be printable ASCII, from 0x20 to 0x7e, before it
        // is parsed as JSON.
        assertTrue(info, info.chars().allMatch(c -> c >= 0x20 && c < 0x7f));
        JSONObject device = new JSONObject(info);
        assertTrue(device.getBoolean("phone_state_permission"));
        // No oaid key is expected in this setup.
        assertFalse(device.has("oaid"));

        new Thread(() -> {
            throw new IllegalStateException("boom");
        }).start();
        waitFor("the previous handler", () -> passedOn.size() == 1);
        assertTrue(start.server.last("/v1/log/crash").param("content").contains("IllegalStateException: boom"));
    }

    /**
     * After a login, the role report must carry only the server and role name as params, and the
     * level report must add the level.
     */
    @Test
    public void roleInfoAndLevelReachTheServer() throws Exception {
        GameStart start = GameStart.granted();
        start.login();
        ClusterSdk.uploadRoleInfo("r1", "Hero");
        waitFor("the role", () -> start.server.last("/v1/role") != null);
        ClusterSdk.uploadRoleLevelUp("r1", "Hero", "12");
        waitFor("the level", () -> start.server.last("/v1/role/level") != null);
        PlatformServer.Call level = start.server.last("/v1/role/level");
        assertEquals(Map.of("server", "r1", "role_name", "Hero", "level", "12"), level.params);
        assertEquals(Map.of("server", "r1", "role_name", "Hero"), start.server.last("/v1/role").params);
    }

    /**
     * The ball must stay hidden on a resume while logged out, appear on a resume after login, and
     * be gone right after onPause.
     */
    @Test
    public void floatBallShowsOnResumeOnlyWhenLoggedInAndGoesOnPause() throws Exception {
        GameStart start = GameStart.granted();
        ClusterSdk.onResume(start.activity);
        // Lets any delayed show run before checking that the ball stayed hidden.
        settle(300);
        assertFalse(FloatPopup.getInstance().isShowing());
        start.login();
        ClusterSdk.onResume(start.activity);
        waitFor("the ball", () -> FloatPopup.getInstance().isShowing());
        ClusterSdk.onPause(start.activity);
        assertFalse(FloatPopup.getInstance().isShowing());
    }
}
