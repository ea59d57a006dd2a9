/*
 * Runs the SDK update flow. The server offers a version, and the update dialog appears on the
 * game's activity. The APK downloads with a progress bar and a notification, and an install intent
 * goes out with a content URI from the SDK's provider. offered builds each game start and returns
 * the dialog, and installer checks and consumes one install intent per call. The second test shows
 * that a download whose name ends in .txt is refused with a toast.
 */
package com.dordadex.task.update;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.R;
import com.cybefen.standin.PlatformServer;
import com.dordadex.ui.activity.AccountObtainActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The SDK update after the consent step: the dialog, the APK download and its install. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the download's notifications go to the first test's application
public class UpdaterTest {
    /**
     * Taken per test instance, so the permissions, the SDK init and the notification check all use
     * the same application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by offered; the tests use it for login and for the dialog's fragment.
     */
    private Activity activity;

    /** A game start with the server offering the version; returns the update dialog's view. */
    private View offered(String version, String link) throws Exception {
        PlatformServer server = freshServer();
        server.settings.put("update", version);
        // A null link leaves update_link unset on the server.
        if (link != null) {
            server.settings.put("update_link", link);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClusterSdk.init(app, "1001");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.initListener(activity, new Game());
        ClusterSdk.onCreate(activity);
        waitFor("the update dialog", () -> shows("发现新版本 " + version));
        // The dialog is the fragment tagged UpdateFragment on the game activity; its view holds
        // the progress bar, the progress text and the close icon.
        return activity.getFragmentManager().findFragmentByTag("UpdateFragment").getView();
    }

    /**
     * Takes the next started activity and asserts it is a view intent for an APK whose URI has the
     * SDK provider's authority and carries the read-grant flag, tested as a bit of the flags.
     */
    private Intent installer() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("com.cybefen.clustersdk.myprovider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return intent;
    }

    @Test
    public void offeredUpdateDownloadsInstallsAndLoginWaitsForTheDialog() throws Exception {
        View dialog = offered("2.0.0", null);
        assertTrue(shows("版本 2.0.0\n修复已知问题"));
        ClusterSdk.login(activity);
        settle(500);
        // With the update dialog up, login starts no activity yet; the login screen starts only
        // once the dialog is closed at the end.
        assertNull(shadowOf(app).peekNextStartedActivity());

        click("立即更新");
        waitFor("安装", () -> shows("安装"));
        // The download ran to completion: the bar is at 100 and the text shows 100%.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb)).getProgress());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.progress_tv)).getText().toString());
        // Reads the notification posted under id 666; its text has changed to 下载完成 by the end of
        // the download.
        Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(666);
        assertEquals("下载完成", shadowOf(note).getContentText());
        // The finished download starts the installer once by itself; the APK path is kept to
        // compare with the one from the button.
        String apk = installer().getData().getPath();
        assertTrue(apk.endsWith(".apk"));
        click("安装");
        // The 安装 button starts the installer again for the same file.
        assertEquals(apk, installer().getData().getPath());

        dialog.findViewById(R.id.iv_close).performClick();
        // Closing the dialog lets the waiting login go on, so AccountObtainActivity now starts.
        startNext(AccountObtainActivity.class);
    }

    @Test
    public void someFileThatIsNoApkIsRefused() throws Exception {
        // The link names a .txt file, so the downloaded package fails the format check.
        offered("2.0.1", "https://api.sdkupdate.example/sdk/v1/update/file/game-2.0.1.txt");
        click("立即更新");
        waitFor("the format toast", () -> "下载包的格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        // No installer is started for the refused file.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
