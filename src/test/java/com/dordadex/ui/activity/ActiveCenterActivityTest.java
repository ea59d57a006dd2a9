/*
 * Checks that the engine's activeCenter call starts ActiveCenterActivity with the H5 home in its
 * web view, and that the close icon finishes the page. Only init and the server are set up; no
 * login is made.
 */
package com.dordadex.ui.activity;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cybefen.clustersdk.ClusterSdk;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActiveCenterActivityTest {

    @Test
    public void activeCenterOpensTheH5HomeUntilClosed() throws Exception {
        freshServer();
        ClusterSdk.init(RuntimeEnvironment.getApplication(), "1001");
        DordaDexEngine.getEngineInstance().activeCenter();
        ActiveCenterActivity page = startNext(ActiveCenterActivity.class);
        WebView webView = page.findViewById(CommonUtils.getWidgetRes("web_view"));
        // The loaded address is exactly the H5 host constant.
        assertEquals(HttpConstants.H5_HOST, shadowOf(webView).getLastLoadedUrl());
        page.findViewById(CommonUtils.getWidgetRes("iv_close")).performClick();
        // A click on the close icon finishes the page at once, with no confirmation step.
        assertTrue(page.isFinishing());
    }
}
