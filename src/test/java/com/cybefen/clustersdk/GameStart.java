package com.cybefen.clustersdk;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.cybefen.standin.PlatformServer;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.user.UserUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The game's side for the init-area tests: init, its activity and listener, onCreate, a silent login. */
final class GameStart {
    final PlatformServer server;
    final Game game = new Game();
    final Application app = RuntimeEnvironment.getApplication();
    Activity activity;

    /** A first run; grant holds the permissions the device has already given. */
    GameStart(String... grant) throws Exception {
        server = freshServer();
        server.settings.put("strategy", Collections.singletonMap("is_mandatory_real_name", 0));
        shadowOf(app).grantPermissions(grant);
    }

    GameStart started() {
        ClusterSdk.init(app, "1001");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.initListener(activity, game);
        ClusterSdk.onCreate(activity);
        return this;
    }

    static GameStart granted() throws Exception {
        return new GameStart(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).started();
    }

    PlatformServer.Account login() {
        PlatformServer.Account account = server.register("player1", "pass123");
        UserUtils.saveUserInfo("player1", "pass123");
        ClusterSdk.login(activity);
        waitFor("the login host", () -> shadowOf(app).peekNextStartedActivity() != null);
        startNext(AccountObtainActivity.class);
        waitFor("loginSuccess", () -> game.got("loginSuccess"));
        return account;
    }
}
