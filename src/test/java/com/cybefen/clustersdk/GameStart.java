package com.cybefen.clustersdk;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.cybefen.standin.PlatformServer;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.user.UserUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;

/** The game's side for the init-area tests: init, its activity and listener, onCreate, a silent login. */
public final class GameStart {
    public final PlatformServer server;
    public final Game game = new Game();
    public final Application app = RuntimeEnvironment.getApplication();
    public Activity activity;

    /** A first run; grant holds the permissions the device has already given. */
    public GameStart(String... grant) throws Exception {
        // Every start gets the server with the earlier tests' state cleared.
        server = freshServer();
        // Real name is not mandatory, so login does not stop for an identify step.
        server.settings.put("strategy", Collections.singletonMap("is_mandatory_real_name", 0));
        // An empty grant means no permission is held.
        shadowOf(app).grantPermissions(grant);
    }

    public GameStart started() {
        // Same order as a game: init first, then the activity, its listener and onCreate.
        ClusterSdk.init(app, "1001");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.initListener(activity, game);
        ClusterSdk.onCreate(activity);
        return this;
    }

    public static GameStart granted() throws Exception {
        return new GameStart(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).started();
    }

    public PlatformServer.Account login() {
        // Registers the account on the server and saves it locally, so the login screen signs in
        // with no typing.
        PlatformServer.Account account = server.register("player1", "pass123");
        UserUtils.saveUserInfo("player1", "pass123");
        ClusterSdk.login(activity);
        // Robolectric does not launch started activities, so the login screen's host has to be
        // built by hand.
        startNext(AccountObtainActivity.class);
        waitFor("loginSuccess", () -> game.got("loginSuccess"));
        return account;
    }

    /**
     * A Tencent build's app (its package name holds "tencent") over the test application, with the
     * permissions granted.
     */
    public static Application tencentApp() {
        Application base = RuntimeEnvironment.getApplication();
        shadowOf(base).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the package name differs. Everything else goes through to the base application.
        Application tencent = new Application() {
            @Override
            public String getPackageName() {
                return "com.game.tencent";
            }
        };
        // attachBaseContext is protected, so it is reached through reflection.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, tencent, "attachBaseContext",
                ClassParameter.from(Context.class, base));
        return tencent;
    }

    /** Settles past the double-click window, then pays for 60 gold at the price. */
    public static void pay(Activity activity, String price) {
        settle(1100); // past the double-click window
        // The price is in fen: "600" is 6 yuan.
        ClusterSdk.pay(activity, "gold60", "60 Gold", "60 gold coins", price, "CNY", "r1", "s1", "Hero", "order-77", "cb-info", 1);
    }

    /** Settles past the double-click window, then pays 6 yuan for 60 gold. */
    public static void pay(Activity activity) {
        pay(activity, "600");
    }
}
