/*
 * Starts a game under Robolectric, logs it in and waits until the SDK's floating ball is on
 * screen. It then gives subclasses helpers to touch the ball and to inspect what followed.
 * loggedIn stores key/value settings in the PlatformServer before the game starts and logs in. It
 * resumes the SDK and returns once FloatPopup shows a laid-out ball. The touch helpers send
 * synthetic events to the popup's root view and run the main looper, while the other helpers read
 * results such as started activities, WebView urls, the PageDialog fragment and reported events;
 * pageDialog, floatingPage and reported use fields that loggedIn fills in, so it must run first.
 */
package com.dordadex.view.floatview;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.GameStart;
import com.cybefen.clustersdk.R;
import com.cybefen.standin.PlatformServer;
import com.dordadex.http.update.bean.Event;
import com.dordadex.utils.CommonUtils;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** A game logged in with the ball shown. The ball keeps its first activity: one such test per class (JVM). */
public abstract class FloatTestBase {
    protected PlatformServer server;
    protected Game game;
    protected Activity activity;

    /** settings: the stand-in's knobs as key/value pairs. */
    protected void loggedIn(Object... settings) throws Exception {
        GameStart start = new GameStart(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = start.server;
        game = start.game;
        // Settings come in pairs: a String key at each even index and its value after it. A
        // non-String key throws ClassCastException, and an odd count throws
        // ArrayIndexOutOfBoundsException. They are stored before started() and login(), so
        // endpoints that read them at request time, such as a login delay, already see them.
        for (int i = 0; i < settings.length; i += 2) {
            server.settings.put((String) settings[i], settings[i + 1]);
        }
        activity = start.started().activity;
        start.login();
        ClusterSdk.onResume(activity);
        // The ball's width stays 0 until it is laid out, and without this wait tapBall would
        // compute a centre of (0, 0).
        waitFor("the ball", () -> FloatPopup.getInstance().isShowing() && ball().getWidth() > 0);
    }

    protected static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    protected static View ball() {
        return FloatPopup.getInstance().getContentView().findViewById(R.id.float_ball_iv);
    }

    /**
     * The three events share down time 0 and are stamped 0, 10 and 20 ms. When the start and end
     * points match, the move is left out, so a zero-drift tap is a plain down and up. Idling then
     * runs the work the touch posted that is due now, while delayed work waits for later().
     */
    protected static void touch(float x, float y, float toX, float toY) {
        View root = FloatPopup.getInstance().getContentView().getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x || toY != y) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tapBall() {
        tapBall(0);
    }

    /** A tap on the ball's centre whose finger drifts by that many pixels before it lifts. */
    protected static void tapBall(float drift) {
        View ball = ball();
        // The centre comes from the ball's bounds in its parent. For example, left 100, right 160,
        // top 200 and bottom 260 give (130, 230), and a drift of 5 lifts the finger at (135, 235),
        // moving each axis by drift.
        float x = (ball.getLeft() + ball.getRight()) / 2f;
        float y = (ball.getTop() + ball.getBottom()) / 2f;
        touch(x, y, x + drift, y + drift);
    }

    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each call takes the next started activity off the queue, so two calls check two successive
     * starts. When nothing was started, the expected name is compared with null and the assertion
     * fails.
     */
    protected static Intent started(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    protected static String loaded(View webView) {
        return shadowOf((WebView) webView).getLastLoadedUrl();
    }

    /** The url of the floating page (PageDialog) once it shows. */
    protected String floatingPage() {
        waitFor("the floating page", () -> pageDialog() != null && pageDialog().getView() != null);
        return loaded(pageDialog().getView().findViewById(CommonUtils.getWidgetRes("web_view")));
    }

    protected DialogFragment pageDialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("PageDialog");
    }

    protected boolean reported(Event event) {
        // Any recorded reporting call whose event_type_id equals the event's value counts. How
        // often or in what order events were sent is not checked.
        for (PlatformServer.Call call : server.calls("/currency/v1/event/reporting")) {
            if (event.getVal().equals(call.param("event_type_id"))) {
                return true;
            }
        }
        return false;
    }

    protected static String bare(String token) {
        return token.replace("Bearer ", "");
    }
}
