package com.dordadex.ui.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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
        assertNotEquals(-1, decor.indexOfChild(assistant));
        assertEquals(View.GONE, ball().getVisibility());
        WebView page = assistant.findViewById(R.id.wv);
        assertEquals("https://h5.gamesdk.example/#/aide", loaded(page));
        AndroidToJs js = (AndroidToJs) shadowOf(page).getJavascriptInterface("MLAndroid");

        js.bindPhone();
        later(0);
        assertEquals("bind_phone", started(SdkUserCenterActivity.class).getStringExtra("load"));
        js.closeH5Assistant();
        later(1000);
        assertEquals(-1, decor.indexOfChild(assistant));
        assertEquals(View.VISIBLE, ball().getVisibility());

        tapBall();
        assertNotEquals(-1, decor.indexOfChild(assistant));
        js.switchAccount();
        later(1000);
        started(AccountObtainActivity.class);
        assertFalse(UserUtils.getLoginOkState());
        assertEquals(-1, decor.indexOfChild(assistant));
    }
}
