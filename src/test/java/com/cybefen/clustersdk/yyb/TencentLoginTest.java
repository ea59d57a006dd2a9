/*
 * Logs in through the SDK's own two-button chooser dialog and checks the account the game is
 * given, then logs out and expects a new login to offer the chooser again. The phone-state and
 * storage permissions are granted before init. packageName is set by reflection after init, so
 * ClusterSdk takes the YSDK path while resources still come from the test app.
 */
package com.cybefen.clustersdk.yyb;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.standin.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Tencent builds: login through the QQ/WeChat chooser and the YSDK stand-in, then logout. */
@RunWith(RobolectricTestRunner.class)
public class TencentLoginTest {

    @Test
    public void chooserLoginThenLogout() throws Exception {
        PlatformServer server = freshServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClusterSdk.init(RuntimeEnvironment.getApplication(), "1001");
        // A Tencent build is told apart by its package name; the test app's package keeps the resources.
        ReflectionHelpers.setStaticField(ClusterSdk.class, "packageName", "com.cybefen.tencent.game");
        Game game = new Game();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.initListener(activity, game);
        ClusterSdk.onCreate(activity);
        ClusterSdk.onResume(activity);

        ClusterSdk.login(activity);
        waitFor("the chooser", () -> shows("微信登录") && shows("QQ登录"));
        click("QQ登录");
        waitFor("loginSuccess", () -> game.got("loginSuccess"));
        // The account is looked up under the key the server built for this QQ login; loginSuccess
        // must carry its slug and token and must be the game's first event.
        PlatformServer.Account account = server.accounts.get("qq_standin-openid-qq");
        assertEquals("loginSuccess " + account.slug + " " + account.token, game.events.get(0));
        // login_type on the login request records which chooser button was pressed.
        assertEquals("qq", server.last("/v1/login/yyb").param("login_type"));
        // The chooser is checked for only after a short settle, so its dismissal has time to
        // happen.
        settle(200);
        assertFalse(shows("QQ登录"));

        ClusterSdk.logout(activity);
        // This is checked without waitFor, so logoutCallback is expected to have arrived by the
        // time logout returns.
        assertTrue(game.got("logoutCallback true"));
        // After logout the chooser must come back, not a silent login on the old session.
        ClusterSdk.login(activity);
        waitFor("the chooser again", () -> shows("QQ登录"));
    }
}
