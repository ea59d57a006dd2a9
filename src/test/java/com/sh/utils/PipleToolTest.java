/*
 * Exercises PipleTool's download of game resources: a full version, a patch over a base version,
 * the base version itself, and a version with no archive. setUp gives each test a fresh server, a
 * config.json at version 1.0.0 in files/sh/game, an initialised APPConfig and the patch flag off.
 * Each test stores an archive's entries, as name to text, in server.settings under its download
 * path, starts the tool with handler and waits. The tests assert the exact sequence of recorded
 * messages, the files left in sh/game and sh/baseVersion, and the versions saved in config.json.
 */
package com.sh.utils;

import static com.cybefen.clustersdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cybefen.standin.PlatformServer;
import com.sh.common.JSONConfig;
import com.sh.config.APPConfig;
import com.sh.data.APPData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game-resource hot update; messages are recorded as "what:arg1" (1 progress, 2 failure, 3 done). */
@RunWith(RobolectricTestRunner.class)
public class PipleToolTest {
    private final List<String> got = new CopyOnWriteArrayList<>();
    /**
     * The handler is bound to the main looper, so messages reach got only while that looper runs.
     * This is why the repeat call in the first test idles it before checking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            got.add(m.what + ":" + m.arg1);
        }
    };
    private PlatformServer server;
    private File game;
    private File base;

    @Before
    public void setUp() throws Exception {
        server = freshServer();
        Application app = RuntimeEnvironment.getApplication();
        game = new File(app.getFilesDir(), "sh/game");
        base = new File(app.getFilesDir(), "sh/baseVersion");
        write(new File(game, "config.json"), "{\"version\":\"1.0.0\",\"zipServer\":\"https://api.gamesdk.example/res\"}");
        APPConfig.getInstance().init(app);
        // patchIsLaidOverTheBaseVersion turns the flag on through the APPData instance, so
        // resetting it here keeps the other tests independent of test order.
        APPData.getInstance().setPatch(false);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The config as written to the game folder. */
    private String saved(String key) {
        return new JSONConfig(new File(game, "config.json")).getString(key);
    }

    private void awaitDone() {
        waitFor("the done message", () -> got.contains("3:0"));
    }

    @Test
    public void fullVersionUnpacksIntoTheGameFolderThenIsInPlace() throws Exception {
        server.settings.put("res/zips/1.0.1/1.0.1.zip", Map.of("img/a.txt", "new-a"));
        PipleTool.ins.streamVersion("1.0.1", handler);
        awaitDone();
        assertEquals("[1:33, 1:33, 1:33, 3:0]", got.toString());
        assertEquals("new-a", read(game, "img/a.txt"));
        assertEquals("1.0.1", saved("version"));
        assertFalse(new File(game, "1.0.1").exists());

        // A second call for the version now installed answers only 5:0. The server's single
        // recorded request for the zip shows that nothing was fetched again.
        got.clear();
        PipleTool.ins.streamVersion("1.0.1", handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[5:0]", got.toString());
        assertEquals(1, server.calls("/res/zips/1.0.1/1.0.1.zip").size());
    }

    @Test
    public void patchIsLaidOverTheBaseVersion() throws Exception {
        // With a.txt and b.txt in the base folder, baseVersion 1.0.0 and the patch flag on, the
        // only archive given is the .patch file. The result merges the two: a.txt is copied from
        // the base, b.txt is replaced, c/c.txt is added with its folder, and the base's own b.txt
        // stays unchanged.
        write(new File(base, "a.txt"), "base-a");
        write(new File(base, "b.txt"), "base-b");
        APPConfig.getInstance().getBaseConfig().put("baseVersion", "1.0.0");
        APPData.getInstance().setPatch(true);
        server.settings.put("res/zips/1.0.1/1.0.1.patch", Map.of("b.txt", "patch-b", "c/c.txt", "patch-c"));
        PipleTool.ins.streamVersion("1.0.1", handler);
        awaitDone();
        assertEquals("[1:20, 1:20, 1:20, 1:20, 3:0]", got.toString());
        assertEquals("base-a", read(game, "a.txt"));
        assertEquals("patch-b", read(game, "b.txt"));
        assertEquals("patch-c", read(game, "c/c.txt"));
        assertEquals("base-b", read(base, "b.txt"));
        assertFalse(new File(game, "tmp.zip").exists() || new File(game, "1.0.1").exists());
        assertEquals("1.0.1", saved("version"));
    }

    @Test
    public void baseVersionLandsInBothFolders() throws Exception {
        server.settings.put("res/baseVersion/1.0.0.zip", Map.of("a.txt", "base-a"));
        PipleTool.ins.streamBaseVersion("1.0.0", handler);
        awaitDone();
        // After done, the same file sits in both folders, baseVersion is saved in config.json, and
        // checkBaseVersionOK returns true.
        assertEquals("[1:25, 1:25, 1:25, 1:25, 3:0]", got.toString());
        assertEquals("base-a", read(base, "a.txt"));
        assertEquals("base-a", read(game, "a.txt"));
        assertFalse(new File(base, "tmp.zip").exists());
        assertEquals("1.0.0", saved("baseVersion"));
        assertTrue(APPData.getInstance().checkBaseVersionOK());
    }

    @Test
    public void missingFileFailsAndStopsTheChain() throws Exception {
        PipleTool.ins.streamVersion("1.0.2", handler);
        waitFor("the failure message", () -> got.contains("2:0"));
        // Waiting a further 300 ms shows that no progress or done message follows the failure.
        settle(300);
        assertEquals("[2:0]", got.toString());
        // The failure leaves the index at 1. The checks after next(0) show that the index, the
        // messages and the saved version 1.0.0 all stay as they were.
        assertEquals(1, PipleTool.ins.getIndex());
        PipleTool.ins.next(0); // an old index: nothing runs
        settle(300);
        assertEquals(1, PipleTool.ins.getIndex());
        assertEquals("[2:0]", got.toString());
        assertEquals("1.0.0", saved("version"));
    }
}
