/*
 * Uses the JsonCallbackTest helpers to check how HandleErrorInterceptor's handling of error bodies
 * reaches JsonCallback. With data that fits several typed shapes, users wins and then tips;
 * negative codes and unknown shapes go to onError; a body without a message passes as success. An
 * HTTP 401 logs the user out locally, starts AccountObtainActivity and tells the server, while the
 * caller still gets onError.
 */
package com.dordadex.http.update.interceptor;

import static com.cybefen.clustersdk.SdkTestSupport.freshServer;
import static com.cybefen.clustersdk.SdkTestSupport.waitFor;
import static com.dordadex.http.update.JsonCallbackTest.answer;
import static com.dordadex.http.update.JsonCallbackTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.standin.PlatformServer;
import com.dordadex.http.update.JsonCallbackTest.Recorder;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.user.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;

/** How HandleErrorInterceptor maps the stand-in's error bodies, seen through JsonCallback's hooks. */
@RunWith(RobolectricTestRunner.class)
public class HandleErrorInterceptorTest {
    PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = freshServer();
        ClusterSdk.init(RuntimeEnvironment.getApplication(), "1001");
    }

    @Test
    public void typedShapesAreTriedInOrderAndOnlyForPositiveCodes() {
        // This data fits all three typed shapes; "verifying 1" shows that users is tried first.
        answer(server, "/test/all", 1, "m", "{\"users\":[{\"user\":\"a\"}],\"tips\":\"t\",\"account\":[\"a\"]}");
        // Without users, tips is tried before account, giving "loginFailed t".
        answer(server, "/test/tips-account", 2, "m", "{\"tips\":\"t\",\"account\":[\"a\"]}");
        // A users array under a negative code is ignored: only positive codes are matched to typed
        // shapes.
        answer(server, "/test/negative", -101, "设备已被封禁", "{\"users\":[{\"user\":\"a\"}]}");
        // A positive code whose data fits no shape falls back to onError with its message and
        // code.
        answer(server, "/test/other-shape", 9, "参数错误", "{\"name\":\"x\"}");

        assertEquals(Arrays.asList("verifying 1", "finish"), post("/test/all").events);
        assertEquals(Arrays.asList("loginFailed t", "finish"), post("/test/tips-account").events);
        assertEquals(Arrays.asList("error 设备已被封禁 -101", "finish"), post("/test/negative").events);
        assertEquals(Arrays.asList("error 参数错误 9", "finish"), post("/test/other-shape").events);
    }

    @Test
    public void aBodyWithoutMessagePassesToTheCaller() {
        // The body has a code but no message field.
        server.route("/test/no-message", call -> new MockResponse().setBody("{\"code\":5,\"data\":[]}"));

        Recorder recorder = post("/test/no-message");
        // Without a message the body is not treated as an error, so onSuccess sees code 5.
        assertEquals(Arrays.asList("success", "finish"), recorder.events);
        assertEquals(5, recorder.body.code);
    }

    @Test
    public void http401LogsOutLocallyAndStartsLoginStillReportingTheRefusal() {
        Application app = RuntimeEnvironment.getApplication();
        // A saved user in the logged-in state, so the 401's local logout can be seen clearing
        // both.
        UserUtils.saveUserInfo("kept", "pw123456");
        UserUtils.setLoginOkState();
        // The envelope carries 401 as its code, and the HTTP status is set to 401 as well.
        server.route("/test/expired", call -> PlatformServer.refuse(401, "登录已过期", null).setResponseCode(401));

        assertEquals(Arrays.asList("error 登录已过期 401", "finish"), post("/test/expired").events);
        // The login screen is started asynchronously, hence the wait.
        waitFor("login screen started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountObtainActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(UserUtils.getLoginOkState());
        assertFalse(UserUtils.haveUserInfo());
        // The server's logout call comes later still, so it is waited for last.
        waitFor("server told of the logout", () -> server.last("/v1/logout") != null);
    }
}
