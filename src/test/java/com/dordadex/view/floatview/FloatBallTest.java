/*
 * Checks the float ball's movement and fading. A tap with a small finger movement still opens the
 * menu. A drag released at three quarters of the screen width snaps the window to the right edge.
 * After a few seconds idle, the content fades to 0.6 alpha and shifts half the ball width aside.
 * `onPause` hides the popup.
 */
package com.dordadex.view.floatview;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.WindowManager;

import com.cybefen.clustersdk.ClusterSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest extends FloatTestBase {

    @Test
    public void ballSnapsToTheNearEdgeHalfHidesAndGoesOnPause() throws Exception {
        loggedIn();
        tapBall(3); // a tap whose finger moved a little opens the menu
        waitFor("the menu", () -> shows("player1"));
        View content = FloatPopup.getInstance().getContentView();
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) content.getRootView().getLayoutParams();
        assertEquals(0, window.x);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int ballSize = ball().getWidth();
        // A release at 3/4 width is nearer the right edge, so x becomes width minus ball size:
        // with width 320 and ball 40, release at 240 gives x 280.
        touch(10, 200, width * 3 / 4f, 220);
        assertEquals(width - ballSize, window.x);
        // The ball is still opaque at 3.4 s and faded by 4.0 s, so the half-hide falls between the
        // two.
        later(3400);
        assertEquals(1f, content.getAlpha(), 0.01f);
        later(600);
        assertEquals(0.6f, content.getAlpha(), 0.01f);
        // The content moves by half the ball size, leaving half the ball past the edge.
        assertEquals(ballSize / 2f, content.getX(), 1f);
        ClusterSdk.onPause(activity);
        assertFalse(FloatPopup.getInstance().isShowing());
    }
}
