/*
 * Checks the play-time report that starts after login. Its sign is the MD5 of the time and the
 * sign key joined by a comma, and it carries the player's token and game id 1001. A second report
 * follows five minutes on. After logout, ten further minutes pass and none of the four polled
 * paths gets a new call.
 */
package com.dordadex.task;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.standin.PlatformServer;
import com.dordadex.view.floatview.FloatTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class PlayEventReporterTest extends FloatTestBase {
    /**
     * Paths polled while logged in: index 0 is the play-time report, and counts() snapshots all
     * four in this order.
     */
    private static final String[] POLLS = {"/currency/v1/user/duration", "/publisher/sdk/v1/new/bubble/strategy",
            "/sdk/v1/red/dot", "/currency/v1/user/grade/strategy"};

    @Test
    public void playTimeIsReportedSignedEachPeriodUntilLogoutStopsEveryPoll() throws Exception {
        loggedIn();
        waitFor("the play-time report", () -> server.last(POLLS[0]) != null);
        PlatformServer.Call report = server.last(POLLS[0]);
        assertEquals(md5(report.param("time") + ",YOUR_SIGN_KEY"), report.param("sign"));
        assertEquals(server.accounts.get("player1").token, report.param("systoken"));
        assertEquals("1001", report.param("ml_game_id"));
        later(5 * 60 * 1000);
        // Exactly two reports are expected after one five-minute step.
        waitFor("the next report", () -> server.calls(POLLS[0]).size() == 2);

        ClusterSdk.logout(activity);
        waitFor("logoutCallback", () -> game.got("logoutCallback"));
        // Requests already in flight are let finish first, so only calls started after logout
        // could change the snapshot.
        settle(1000);
        int[] before = counts();
        later(10 * 60 * 1000);
        settle(1000);
        assertArrayEquals(before, counts());
    }

    private int[] counts() {
        int[] counts = new int[POLLS.length];
        for (int i = 0; i < POLLS.length; i++) {
            counts[i] = server.calls(POLLS[i]).size();
        }
        return counts;
    }

    private static String md5(String text) throws Exception {
        // %032x pads with leading zeros, which BigInteger drops; a digest starting with byte 0x0f
        // still yields 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }
}
