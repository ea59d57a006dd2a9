/*
 * Exercises the H5 assistant that the float ball opens when the initialization config enables
 * `h5_helper`. Opening it adds the view to the decor view, hides the ball, and loads `helper_url`
 * in its WebView. The JavaScript interface registered as `MLAndroid` is then called directly to
 * bind a phone, open detail pages, close the assistant and switch accounts. A failed load is also
 * checked to keep its retry panel until the retry button is pressed.
 */
package com.dordadex.ui.menu;

import static com.cybefen.clustersdk.SdkTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cybefen.clustersdk.DataManager;
import com.cybefen.clustersdk.R;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.ui.activity.SdkUserCenterActivity;
import com.dordadex.user.UserUtils;
import com.dordadex.view.floatview.FloatPopup;
import com.dordadex.view.floatview.FloatTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5AssistantTest extends FloatTestBase {

    @Test
    public void tapOpensTheAssistantWhosePageActsThroughMLAndroid() throws Exception {
        loggedIn("initialization", map("h5_helper", map("is_h5_helper", 1, "width", 40, "height", 100,
                "helper_url", "https://h5.gamesdk.example/#/aide")));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        tapBall();
        H5AssistantView assistant = FloatPopup.getInstance().h5AssistantView;
        // `indexOfChild` returns -1 for a view that is not a child, so any other value means the
        // assistant is attached.
        assertNotEquals(-1, decor.indexOfChild(assistant));
        assertEquals(View.GONE, ball().getVisibility());
        WebView page = assistant.findViewById(R.id.wv);
        assertEquals("https://h5.gamesdk.example/#/aide", loaded(page));
        // The interface object is taken from the WebView's registrations and called from Java
        // rather than through page script.
        AndroidToJs js = (AndroidToJs) shadowOf(page).getJavascriptInterface("MLAndroid");

        js.bindPhone();
        later(0);
        assertEquals("bind_phone", started(SdkUserCenterActivity.class).getStringExtra("load"));
        waitFor("the platform token", () -> DataManager.getInstance().platformToken != null);
        // A detail url on the helper's host gets the platform token appended with `&`, because it
        // already has a query: `...?id=7` becomes `...?id=7&token=<token>`. A url on another host
        // (next call) is left as given.
        js.viewDetail("https://h5.gamesdk.example/#/detail?id=7");
        later(0);
        String token = bare(DataManager.getInstance().platformToken.getPlatformToken());
        assertEquals("https://h5.gamesdk.example/#/detail?id=7&token=" + token, floatingPage());
        pageDialog().dismiss();
        js.viewDetail("https://elsewhere.example/#/detail?id=7");
        later(0);
        assertEquals("https://elsewhere.example/#/detail?id=7", floatingPage());
        pageDialog().dismiss();

        // a failed load keeps its retry up when the progress then reaches 100
        View errorPanel = assistant.findViewById(R.id.error_layout);
        // The error arrives before progress reaches 100, and the error panel must stay visible
        // anyway; only the `fresh_btn` click followed by progress 100 brings the page back.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", loaded(page));
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.VISIBLE, errorPanel.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        assistant.findViewById(R.id.fresh_btn).performClick();
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, errorPanel.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        // Closing detaches the assistant from the decor view and shows the ball again.
        js.closeH5Assistant();
        later(1000);
        assertEquals(-1, decor.indexOfChild(assistant));
        assertEquals(View.VISIBLE, ball().getVisibility());

        tapBall();
        assertNotEquals(-1, decor.indexOfChild(assistant));
        // Switching accounts opens the account screen, clears the login state and removes the
        // assistant.
        js.switchAccount();
        later(1000);
        started(AccountObtainActivity.class);
        assertFalse(UserUtils.getLoginOkState());
        assertEquals(-1, decor.indexOfChild(assistant));
    }
}
