/*
 * Checks the real-name dialog that a mandatory strategy opens after login. An empty name is
 * refused without a request, while a valid name and ID number are saved on the server account and
 * reported as identifySuc true. After the game's activity is replaced, a verified account passes
 * at once, and a new unverified one gets the dialog on the new activity. IdentityGame holds the
 * server, the game listener and the activity.
 */
package com.dordadex.ui.identity;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.standin.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IdentifyLoginTest {

    @Test
    public void unverifiedLoginOpensRealNameDialogThatRecordsTheIdentity() throws Exception {
        // Mandatory, with closing allowed, so the dialog shows its close icon.
        IdentityGame g = new IdentityGame(Map.of("is_mandatory_real_name", 1, "is_close_real_name_auth", 1));
        g.server.register("alice", "pass123");
        g.login("alice", "pass123");
        waitFor("the real-name dialog", () -> shows("提交认证"));
        assertEquals(View.VISIBLE, g.closeIcon("IdentifyDialog"));

        click("提交认证");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        settle(300);
        // The empty name never reaches the real-name endpoint.
        assertTrue(g.server.calls("/v1/real/name").isEmpty());

        type("请输入真实姓名", "张三");
        type("请输入身份证号码", "11010119900101123X");
        click("提交认证");
        waitFor("identifySuc", () -> g.game.got("identifySuc true"));
        PlatformServer.Account alice = g.server.accounts.get("alice");
        assertTrue(alice.authenticated);
        assertEquals("张三", alice.realName);
        assertEquals("11010119900101123X", alice.idNumber);
        settle(300);
        assertFalse(shows("提交认证"));

        // the game's activity is replaced: a verified login passes at once, an unverified one is
        // asked on the new activity
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // Only onCreate sees the new activity; logout and login still go through the old one, yet
        // the dialog below attaches to the new one.
        ClusterSdk.onCreate(next);
        ClusterSdk.logout(g.activity);
        waitFor("logoutCallback", () -> g.game.got("logoutCallback true"));
        g.login("alice", "pass123");
        // Events were not cleared, so the verified login's identifySuc true is the second one, and
        // no dialog appears.
        waitFor("a second identifySuc", () -> g.game.events.stream().filter("identifySuc true"::equals).count() == 2);
        assertFalse(shows("提交认证"));

        g.server.register("erin", "pass123");
        g.game.events.clear();
        ClusterSdk.logout(g.activity);
        waitFor("logoutCallback", () -> g.game.got("logoutCallback true"));
        g.login("erin", "pass123");
        waitFor("the real-name dialog", () -> shows("提交认证"));
        // The dialog fragment sits in the new activity's fragment manager.
        assertNotNull(next.getFragmentManager().findFragmentByTag("IdentifyDialog"));
    }
}
