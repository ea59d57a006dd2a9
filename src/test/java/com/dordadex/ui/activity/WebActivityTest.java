/*
 * Tests the customer-service WebActivity as the engine opens it. A failed subresource leaves the
 * page alone, while a failed main frame blanks the page and shows the retry view. Every way the
 * file input can end without a file still answers the page's callback. open builds the activity
 * from the intent the engine started, request builds the requests handed to the client, and
 * chooseFile opens the file input and picks a dialog option. Each answer is appended to answers,
 * so its size counts them.
 */
package com.dordadex.ui.activity;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cybefen.clustersdk.ClusterSdk;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The customer-service page: its load failures and the page's file input. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Collects every value the file input's callback receives, null included; its size shows each
     * choice was answered exactly once.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    /**
     * Built from the intent the engine itself started, so the page gets the same extras as in use;
     * setup drives it to resumed.
     */
    private static ActivityController<WebActivity> open() throws Exception {
        freshServer();
        ClusterSdk.init(RuntimeEnvironment.getApplication(), "1001");
        DordaDexEngine.getEngineInstance().startCustomService();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, started).setup();
    }

    private static WebView web(Activity page) {
        return page.findViewById(CommonUtils.getWidgetRes("wv_activity_web_content"));
    }

    /**
     * Only the URL and the main-frame flag vary; the test below shows the client treats the two
     * flags differently.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void aFailedImageKeepsThePageAndAFailedPageShowsTheRetry() throws Exception {
        WebActivity page = open().get();
        WebView web = web(page);
        View fail = page.findViewById(CommonUtils.getWidgetRes("ll_activity_web_fail"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The page's address is the service URL followed by the game id 1001 and a skin parameter.
        String url = WebActivity.SERVICE_URL + "1001&skin=blue";
        // A failed image is not for the main frame, so the page's URL stays loaded and the failure
        // view stays hidden.
        client.onReceivedError(web, request("https://cdn.game-platform.example/logo.png", false), error);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, fail.getVisibility());

        // The same error on the main frame loads about:blank in place of the page and shows the
        // failure view.
        client.onReceivedError(web, request(url, true), error);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, fail.getVisibility());
    }

    /** Opens the page's file input and picks an option of the dialog (0 the gallery, 1 the camera). */
    private void chooseFile(WebActivity page, int option) {
        ValueCallback<Uri[]> callback = answers::add;
        shadowOf(web(page)).getWebChromeClient().onShowFileChooser(web(page), callback, null);
        // Acts on the latest alert dialog, so the file input must have shown one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    @Test
    public void theFileInputIsAnsweredWhenNoFileCanBeHad() throws Exception {
        ActivityController<WebActivity> controller = open();
        WebActivity page = controller.get();
        ShadowActivity shadow = shadowOf(page);
        // Drains the intents started for a result, so the next one taken belongs to the file
        // input.
        while (shadow.getNextStartedActivityForResult() != null) {
            // the page's own start is listed there too
        }

        chooseFile(page, 0); // the storage prompt is interrupted: no results
        // A cancelled result with no data still answers the callback once.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());

        chooseFile(page, 0);
        // Denying the permission answers with null and starts no further request.
        answerPermissions(page, false);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
        assertNull("asked again", shadow.peekNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseFile(page, 0); // the gallery gives an item whose file is gone
        Intent picked = new Intent().setData(Uri.fromFile(new File(page.getCacheDir(), "gone.png")));
        // The picked URI names a file that is absent from the cache directory, and the page
        // answers null rather than that URI.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertEquals(3, answers.size());
        assertNull(answers.get(2));

        // recreated while the camera app is in front: the photo's result reaches a new page
        controller.recreate();
        // The new page never had the old callback, so a result delivered to it adds no answer.
        controller.get().onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(3, answers.size());
    }
}
