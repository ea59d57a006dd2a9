/*
 * Calls every ClusterSdk lifecycle entry point once, in activity order, on the app from
 * GameStart.tencentApp(), and checks that YSDKApi.calls recorded each forwarded call in that same
 * order with its arguments.
 */
package com.cybefen.clustersdk;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A Tencent build (its package name holds "tencent"): every lifecycle call goes to YSDK. */
@RunWith(RobolectricTestRunner.class)
public class TencentLifecycleTest {

    @Test
    public void everyLifecycleCallReachesYsdk() throws Exception {
        freshServer();
        ClusterSdk.init(GameStart.tencentApp(), "1001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.onCreate(activity);
        ClusterSdk.onResume(activity);
        ClusterSdk.onPause(activity);
        ClusterSdk.onStop(activity);
        ClusterSdk.onRestart(activity);
        // RESULT_OK is -1, so this call is expected in the log as "onActivityResult 7 -1".
        ClusterSdk.onActivityResult(7, Activity.RESULT_OK, null);
        ClusterSdk.handleIntent(new Intent("game.open"));
        ClusterSdk.onDestroy(activity);
        // The list is compared whole, so the check covers order and count as well as content.
        assertEquals(Arrays.asList("onCreate", "onResume", "onPause", "onStop", "onRestart", "onActivityResult 7 -1",
                "handleIntent Intent { act=game.open }", "onDestroy"), YSDKApi.calls);
    }
}
