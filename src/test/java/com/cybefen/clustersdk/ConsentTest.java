/*
 * Runs a first start with the privacy switch on, where login must wait behind the consent dialog
 * until the player agrees. The test opens each protocol link and refuses. It taps exit, goes back
 * with 再想想 and agrees. It then grants the two permissions it is asked for and expects login to go
 * on and the activation to report the phone-state permission.
 */
package com.cybefen.clustersdk;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dordadex.ui.accountobtain.UserProtocol;
import com.dordadex.ui.protocol.ProtocolDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** onCreate on a first run with the server's privacy switch on: the consent dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private static final String CONSENT = "在开启游戏旅途前";
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void consentLinksRefusalThenAgreementLetLoginGoOn() throws Exception {
        // No permissions are granted, so agreeing must ask for both.
        GameStart start = new GameStart().started();
        ClusterSdk.login(start.activity);
        waitFor("the consent dialog", () -> shows(CONSENT));

        ProtocolDialog dialog = (ProtocolDialog) start.activity.getFragmentManager().findFragmentByTag("ProtocolDialog");
        TextView content = dialog.getView().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        List<String> links = new ArrayList<>();
        List<Object> opened = new ArrayList<>();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            links.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            // Each link's click must start an activity whose protocol extra names the matching
            // agreement, the service agreement first and then privacy.
            link.onClick(content);
            opened.add(shadowOf(start.app).getNextStartedActivity().getSerializableExtra("protocol"));
        }
        assertEquals(Arrays.asList("《用户协议》", "《隐私协议》"), links);
        assertEquals(Arrays.asList(UserProtocol.SERVICE, UserProtocol.PRIVACY), opened);
        settle(300);
        // The link activities were taken off the queue above, so any activity started now would
        // mean login had gone on.
        assertNull("login waits for the consent", shadowOf(start.app).peekNextStartedActivity());

        click("拒绝");
        waitFor("the confirm-again dialog", () -> shows("是否确认拒绝协议？拒绝后将退出游戏"));
        click("退出游戏");
        // Robolectric only records the kill, and the test keeps running, so 再想想 can still be
        // clicked afterwards.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        click("再想想");
        waitFor("the consent dialog again", () -> shows(CONSENT));

        click("同意");
        Intent asked = shadowOf(start.activity).peekNextStartedActivityForResult().intent;
        // Agreeing must request storage and then phone state, in that order.
        assertArrayEquals(PERMISSIONS, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Granting also marks both permissions as held by the application, so the SDK's later
        // checks see them.
        answerPermissions(start.activity, true);
        waitFor("login to go on", () -> shadowOf(start.app).peekNextStartedActivity() != null);
        assertFalse(shows(CONSENT));
        waitFor("the activation", () -> start.server.last("/v1/activation") != null);
        assertTrue(new JSONObject(start.server.last("/v1/activation").header("Info")).getBoolean("phone_state_permission"));
    }
}
