/*
 * Exercises JsonCallback's parsing and hook dispatch end to end. ClusterSdk.init sets up OkGo,
 * PlatformServer routes return envelopes with a code, message and data, and Recorder logs which
 * hooks fire. Each case expects one result hook followed by onFinish. Verifying, login-failed and
 * identify-failed data go to their typed hooks; other refusals and a broken stream go to onError;
 * a good answer goes to onSuccess with the parsed body. post and answer are reused by
 * HandleErrorInterceptorTest.
 */
package com.dordadex.http.update;

import static com.cybefen.clustersdk.SdkTestSupport.freshServer;
import static com.cybefen.clustersdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.standin.PlatformServer;
import com.dordadex.http.update.bean.IdentifyFailedResult;
import com.dordadex.http.update.bean.LoginFailedResult;
import com.dordadex.http.update.bean.VerifyingLoginResult;
import com.dordadex.user.UserUtils;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.SocketPolicy;

/** JsonCallback's parse and dispatch, through the SDK's HTTP set-up (ClusterSdk.init) and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {
    /**
     * Set anew by setUp before each test, and each test adds its own routes to it.
     */
    PlatformServer server;

    /** Records each hook it receives; the typed hooks also run their defaults. */
    public static class Recorder extends JsonCallback<LzyResponse<List<LoginResultBean>>> {
        /**
         * Hook names in arrival order; post polls it until "finish" appears.
         */
        public final List<String> events = new ArrayList<>();
        /**
         * Set only by onSuccess, so it stays null whenever a failure hook runs instead.
         */
        public LzyResponse<List<LoginResultBean>> body;

        @Override
        public void onSuccess(Response<LzyResponse<List<LoginResultBean>>> response) {
            body = response.body();
            events.add("success");
        }

        @Override
        public void onError(String msg, int code) {
            // super runs before logging, so the class's default handling still happens in every
            // typed hook below.
            super.onError(msg, code);
            events.add("error " + msg + " " + code);
        }

        @Override
        public void onLoginException(VerifyingLoginResult result) {
            super.onLoginException(result);
            // Logs the number of users in the verifying data, for example 2 for the
            // /test/verifying route.
            events.add("verifying " + result.getUsers().size());
        }

        @Override
        public void onLoginFailedException(LoginFailedResult result) {
            super.onLoginFailedException(result);
            events.add("loginFailed " + result.getTips());
        }

        @Override
        public void onIdentifyFailedException(IdentifyFailedResult result) {
            super.onIdentifyFailedException(result);
            // getAccount is a list here, so the event reads "identifyFailed [a, b]".
            events.add("identifyFailed " + result.getAccount());
        }

        @Override
        public void onFinish() {
            // onFinish does not call super; its event is the marker post waits on.
            events.add("finish");
        }
    }

    /** Posts to a path of the stand-in and returns the hooks called, once onFinish came. */
    public static Recorder post(String path) {
        Recorder recorder = new Recorder();
        OkGo.<LzyResponse<List<LoginResultBean>>>post("https://api.gamesdk.example" + path).execute(recorder);
        // Blocks until onFinish, so the returned events are complete; the path also serves as the
        // wait's label.
        waitFor(path, () -> recorder.events.contains("finish"));
        return recorder;
    }

    /** A route answering the envelope with the code, message and data (JSON text). */
    public static void answer(PlatformServer server, String path, int code, String message, String data) {
        // The data text is parsed into a JSON element, so it is embedded as a value rather than a
        // quoted string.
        server.route(path, call -> PlatformServer.envelope(code, message, JsonParser.parseString(data)));
    }

    @Before
    public void setUp() throws Exception {
        server = freshServer();
        // init follows freshServer and is given game id "1001".
        ClusterSdk.init(RuntimeEnvironment.getApplication(), "1001");
    }

    @Test
    public void eachTypedFailureReachesOnlyItsHook() {
        // Code 1 with a users array of two entries is expected to reach onLoginException as
        // "verifying 2".
        answer(server, "/test/verifying", 1, "请选择账号", "{\"users\":[{\"user\":\"a\"},{\"user\":\"b\"}]}");
        // Data with tips under code 2 is expected to reach onLoginFailedException with that tips
        // text.
        answer(server, "/test/login-failed", 2, "登录失败", "{\"tips\":\"账号已冻结\"}");
        answer(server, "/test/identify-failed", 3, "实名冲突", "{\"account\":[\"a\",\"b\"]}");

        assertEquals(Arrays.asList("verifying 2", "finish"), post("/test/verifying").events);
        assertEquals(Arrays.asList("loginFailed 账号已冻结", "finish"), post("/test/login-failed").events);
        assertEquals(Arrays.asList("identifyFailed [a, b]", "finish"), post("/test/identify-failed").events);
    }

    @Test
    public void refusalsAndNetworkFailuresReachOnErrorWithMessageAndCode() {
        // Data "[]" fits none of the typed shapes, so code 7 and its message go to onError.
        answer(server, "/test/refused", 7, "密码错误", "[]");
        answer(server, "/test/blacklisted", -100, "IP已被封禁", "[]");
        // the connection breaks off while the answer comes (the stand-in speaks HTTP/2)
        server.route("/test/broken", call -> PlatformServer.ok("x").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));

        assertEquals(Arrays.asList("error 密码错误 7", "finish"), post("/test/refused").events);
        assertEquals(Arrays.asList("error IP已被封禁 -100", "finish"), post("/test/blacklisted").events);
        // The break surfaces in onError as the HTTP/2 reset message with code -1.
        assertEquals(Arrays.asList("error stream was reset: CANCEL -1", "finish"), post("/test/broken").events);
    }

    @Test
    public void successParsesTheFullTypeAndKeepsAnAuthorizationHeader() {
        PlatformServer.Account account = server.register("auth-user", "pw123456");
        // The route answers with a one-element list of this account's login data and an
        // Authorization header.
        server.route("/test/ok", call -> PlatformServer.ok(Collections.singletonList(server.loginData(account, false)))
                .setHeader("Authorization", "Bearer refreshed"));

        Recorder first = post("/test/ok");
        assertEquals(Arrays.asList("success", "finish"), first.events);
        // The slug check shows the nested list was parsed into LoginResultBean objects.
        assertEquals(account.slug, first.body.data.get(0).getSlug());
        // The header from the answer is kept by UserUtils.
        assertEquals("Bearer refreshed", UserUtils.getAuth());
        // later requests carry it as the common header
        post("/test/ok");
        // The second request is expected to send the kept value.
        assertEquals("Bearer refreshed", server.last("/test/ok").header("Authorization"));
    }
}
