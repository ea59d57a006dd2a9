package com.dordadex.ui.pay;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.DataManager;
import com.cybefen.clustersdk.R;
import com.cybefen.standin.PlatformServer;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.user.UserUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The game's side for the pay tests: a game logged in (silently, with kept credentials) against the stand-in. */
final class PayGame {
    final Game game = new Game();
    final Application app = RuntimeEnvironment.getApplication();
    final PlatformServer server;
    Activity activity;

    PayGame() throws Exception {
        server = freshServer();
        server.settings.put("strategy", Map.of("is_mandatory_real_name", 0));
    }

    PayGame loggedIn() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClusterSdk.init(app, "1001");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.initListener(activity, game);
        ClusterSdk.onCreate(activity);
        server.register("payer", "pay123");
        UserUtils.saveUserInfo("payer", "pay123");
        ClusterSdk.login(activity);
        startNext(AccountObtainActivity.class);
        waitFor("loginSuccess", () -> game.got("loginSuccess"));
        waitFor("the platform id", () -> DataManager.getInstance().platformId != null);
        return this;
    }

    void pay(String price) {
        settle(1100); // past the double-click window
        ClusterSdk.pay(activity, "gold60", "60 Gold", "60 gold coins", price, "CNY", "r1", "s1", "Hero", "order-77", "cb-info", 1);
    }

    void openCashier() {
        pay("600");
        waitFor("the cashier", () -> shows("支付宝支付"));
    }

    /** Makes an app answer the link, as an installed one would. */
    void install(String link) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.wallet";
        info.activityInfo.name = "com.example.wallet.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
    }

    /** The page the QR dialog on screen loads, or null. */
    static String qrUrl() {
        for (View root : windows()) {
            View web = root.findViewById(R.id.wv_pay_qr_code);
            if (web != null) {
                return shadowOf((WebView) web).getLastLoadedUrl();
            }
        }
        return null;
    }
}
