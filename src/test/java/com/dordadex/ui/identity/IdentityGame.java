/*
 * Builds a started game for the identity tests and drives its password login. The constructor puts
 * the given real-name strategy into the server settings before `started()` runs. It then resumes
 * the SDK and blocks until `UserUtils` holds the identify config. `login` fills the account screen
 * by its hint texts and waits for a new `loginSuccess` event. `closeIcon` reads the close icon's
 * visibility from a dialog fragment found by its tag.
 */
package com.dordadex.ui.identity;

import static com.cybefen.clustersdk.SdkTestSupport.*;

import android.Manifest;
import android.app.Activity;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.GameStart;
import com.cybefen.clustersdk.R;
import com.cybefen.standin.PlatformServer;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.user.UserUtils;

import java.util.Map;

/** The game's side for the identity tests: init with a real-name strategy, then log in by password. */
public class IdentityGame {
    public final PlatformServer server;
    public final Game game;
    public final Activity activity;

    public IdentityGame(Map<String, Object> strategy) throws Exception {
        GameStart start = new GameStart(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = start.server;
        game = start.game;
        // The strategy has to be in the settings before `started()`, because startup is what
        // fetches it; the `waitFor` at the end confirms it arrived.
        server.settings.put("strategy", strategy);
        activity = start.started().activity;
        ClusterSdk.onResume(activity);
        waitFor("the strategy", () -> UserUtils.getIdentifyConfig() != null);
    }

    public void login(String name, String password) {
        // The wait below also needs the event count to grow past this value, so a `loginSuccess`
        // kept from an earlier login cannot end the wait on its own.
        int before = game.events.size();
        ClusterSdk.login(activity);
        startNext(AccountObtainActivity.class);
        waitFor("the login screen", () -> shows("账号登录"));
        type("请输入账号/手机号", name);
        type("请输入密码", password);
        click("登录");
        waitFor("loginSuccess", () -> game.events.size() > before && game.got("loginSuccess"));
        settle(300);
    }

    /** The visibility of the close icon of the identity dialog on screen. */
    public int closeIcon(String dialogTag) {
        // This throws `NullPointerException` if no fragment carries the tag or its view is gone;
        // otherwise it returns `View.VISIBLE`, `INVISIBLE` or `GONE`.
        return activity.getFragmentManager().findFragmentByTag(dialogTag).getView()
                .findViewById(R.id.iv_dialog_close).getVisibility();
    }
}
