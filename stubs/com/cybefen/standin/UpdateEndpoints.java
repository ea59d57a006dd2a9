/*
 * STAND-IN, not the real service: the game-resource files of the hot update (com.sh), served under
 * /res/ (a game's zipServer is e.g. https://api.gamesdk.example/res). A file is a zip made on request
 * from the entries a test set in s.settings under its path, e.g. "res/zips/1.0.1/1.0.1.zip" ->
 * Map<String, String> (entry name -> text); a file no test set is answered 404.
 */
package com.cybefen.standin;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public final class UpdateEndpoints {

    private UpdateEndpoints() {
    }

    public static void register(final PlatformServer s) {
        s.route("/res/", call -> {
            @SuppressWarnings("unchecked")
            Map<String, String> entries = (Map<String, String>) s.settings.get(call.path.substring(1));
            if (entries == null) {
                return new MockResponse().setResponseCode(404).setBody("no such file: " + call.path);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Map.Entry<String, String> e : entries.entrySet()) {
                    zip.putNextEntry(new ZipEntry(e.getKey()));
                    zip.write(e.getValue().getBytes("UTF-8"));
                }
            }
            return new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(bytes.toByteArray()));
        });
    }
}
