/*
 * Checks the account picker that appears when a submitted ID number is already bound to other
 * accounts. The accounts holding that number are listed and the submitter stays unverified.
 * Submitting with nothing picked gives a toast, and a picked account leads back to the login
 * screen showing that name instead of logging in. The second test opens the real-name dialog with
 * null arguments and still reaches the picker.
 */
package com.dordadex.ui.identity;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IdentifySelectAccountTest {

    @Test
    public void conflictingIdentityListsItsAccountsAndLogsIntoThePickedOne() throws Exception {
        IdentityGame g = new IdentityGame(Map.of("is_mandatory_real_name", 1));
        // bob1 and bob2 share the ID number that carol will submit.
        g.server.register("bob1", "pw1").idNumber = "110101200001011111";
        g.server.register("bob2", "pw2").idNumber = "110101200001011111";
        g.server.register("carol", "pass123");
        g.login("carol", "pass123");
        waitFor("the real-name dialog", () -> shows("提交认证"));
        type("请输入真实姓名", "李四");
        type("请输入身份证号码", "110101200001011111");
        click("提交认证");
        waitFor("the account picker", () -> shows("登录所选账号"));
        assertTrue(shows("bob1") && shows("bob2"));
        // The conflict leaves carol unverified on the server.
        assertFalse(g.server.accounts.get("carol").authenticated);

        click("登录所选账号");
        assertEquals("请选择一个账号", ShadowToast.getTextOfLatestToast());
        TextView row = find("bob2");
        ListView list = (ListView) row.getParent();
        // The row is picked through the list's item click, as a tap would do.
        list.performItemClick(row, list.getPositionForView(row), 0);
        click("登录所选账号");
        // Choosing an account leaves the SDK logged out; the login screen then opens showing bob2.
        assertFalse(UserUtils.getLoginOkState());
        startNext(AccountObtainActivity.class);
        waitFor("the login screen with bob2", () -> shows("bob2"));
        assertFalse(shows("登录所选账号"));
    }

    @Test
    public void aDialogShownWithoutArgumentsStillOpensTheAccountPicker() throws Exception {
        IdentityGame g = new IdentityGame(Map.of("is_mandatory_real_name", 0));
        g.server.register("bob1", "pw1").idNumber = "110101200001011111";
        g.server.register("dan", "pass123");
        g.login("dan", "pass123");
        // Opened directly with null arguments, the dialog still submits and reaches the picker.
        IdentifyDialogHelper.getInstance().showIdentify(null);
        waitFor("the real-name dialog", () -> shows("提交认证"));
        type("请输入真实姓名", "李四");
        type("请输入身份证号码", "110101200001011111");
        click("提交认证");
        waitFor("the account picker", () -> shows("登录所选账号"));
        assertTrue(shows("bob1"));
    }
}
