package com.cybefen.clustersdk;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

/** A Tencent build (its package name holds "tencent"): every lifecycle call goes to YSDK. */
@RunWith(RobolectricTestRunner.class)
public class TencentLifecycleTest {

    @Test
    public void everyLifecycleCallReachesYsdk() throws Exception {
        freshServer();
        Application base = RuntimeEnvironment.getApplication();
        shadowOf(base).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Application tencent = new Application() {
            @Override
            public String getPackageName() {
                return "com.game.tencent";
            }
        };
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, tencent, "attachBaseContext",
                ClassParameter.from(Context.class, base));
        ClusterSdk.init(tencent, "1001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.onCreate(activity);
        ClusterSdk.onResume(activity);
        ClusterSdk.onPause(activity);
        ClusterSdk.onStop(activity);
        ClusterSdk.onRestart(activity);
        ClusterSdk.onActivityResult(7, Activity.RESULT_OK, null);
        ClusterSdk.handleIntent(new Intent("game.open"));
        ClusterSdk.onDestroy(activity);
        assertEquals(Arrays.asList("onCreate", "onResume", "onPause", "onStop", "onRestart", "onActivityResult 7 -1",
                "handleIntent Intent { act=game.open }", "onDestroy"), YSDKApi.calls);
    }
}
