package com.sh;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sh.config.APPConfig;
import com.sh.utils.PipleTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ScratchPipeTest {
    @Test
    public void fullVersion() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("res/a.txt"));
            zip.write("hello".getBytes());
            zip.closeEntry();
        }
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes.toByteArray())));
        server.start();
        File root = Files.createTempDirectory("pipe").toFile();
        APPConfig.getInstance().init(new File(root, "game").getPath());
        APPConfig.getInstance().getBaseConfig().put("zipServer", server.url("/hot").toString().replaceAll("/$", ""));
        List<String> msgs = new CopyOnWriteArrayList<>();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                msgs.add(m.what + ":" + m.arg1 + ":" + m.obj);
            }
        };
        PipleTool.ins.streamVersion("2.0", h);
        long end = System.currentTimeMillis() + 10000;
        while (!msgs.contains("5:0:null") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        System.out.println("MSGS " + msgs + " req " + server.takeRequest().getPath());
        assertEquals("hello", new String(Files.readAllBytes(new File(root, "game/res/a.txt").toPath())));
        assertEquals("2.0", APPConfig.getInstance().getBaseConfig().getString("version"));
        assertFalse(new File(root, "game/2.0").exists());
        System.out.println("CONFIG " + new String(Files.readAllBytes(new File(root, "config.json").toPath())));
        msgs.clear();
        PipleTool.ins.streamVersion("2.0", h);
        ShadowLooper.idleMainLooper();
        assertEquals("[5:0:null]", msgs.toString());
    }
}
