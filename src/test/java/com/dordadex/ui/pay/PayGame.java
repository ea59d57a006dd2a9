/*
 * Wraps `GameStart` for the pay tests. The constructor only builds the start, so a test can set
 * server settings or channel fields before `loggedIn` starts the activity. `loggedIn` then logs in
 * and waits for `DataManager`'s platform id. `openCashier` pays 600 and waits for the cashier to
 * show. `qrUrl` searches every window for the QR WebView.
 */
package com.dordadex.ui.pay;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import com.cybefen.clustersdk.DataManager;
import com.cybefen.clustersdk.GameStart;
import com.cybefen.clustersdk.R;
import com.cybefen.standin.PlatformServer;

/** The game's side for the pay tests: a game logged in (silently, with kept credentials) against the stand-in. */
final class PayGame {
    private final GameStart start;
    final Game game;
    final Application app;
    final PlatformServer server;
    /**
     * This is null until `loggedIn` runs, and `pay` needs it set.
     */
    Activity activity;

    PayGame() throws Exception {
        start = new GameStart(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = start.game;
        app = start.app;
        server = start.server;
    }

    PayGame loggedIn() {
        activity = start.started().activity;
        start.login();
        waitFor("the platform id", () -> DataManager.getInstance().platformId != null);
        return this;
    }

    void pay(String price) {
        GameStart.pay(activity, price);
    }

    void openCashier() {
        // The cashier shows this price as 6 (see `PayOrderTest`).
        pay("600");
        waitFor("the cashier", () -> shows("支付宝支付"));
    }

    /** The page the QR dialog on screen loads, or null. */
    static String qrUrl() {
        // This returns the last loaded url of the first window, in `windows()` order, that holds
        // the QR view.
        for (View root : windows()) {
            View web = root.findViewById(R.id.wv_pay_qr_code);
            if (web != null) {
                return shadowOf((WebView) web).getLastLoadedUrl();
            }
        }
        return null;
    }
}
