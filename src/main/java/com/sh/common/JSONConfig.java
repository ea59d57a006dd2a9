package com.sh.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A JSON object kept in a file: read when made (empty if the file is missing or unreadable),
 * written again on every put.
 */
public class JSONConfig {

    private final File file;
    /**
     * Never null: the constructor falls back to an empty object.
     */
    private JSONObject json;

    public JSONConfig(File file) {
        this.file = file;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // An empty file, or one that is not a JSON object, also gives an empty config.
            json = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            json = new JSONObject();
        }
    }

    /** The value of a key, or null when it is not set. */
    public String getString(String key) {
        // A value that is set but is not a string comes back as its text.
        return json.optString(key, null);
    }

    public void put(String key, String value) throws IOException {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Makes the folder on the first write. Every put rewrites the whole file.
        file.getParentFile().mkdirs();
        // If this write fails, the new value is still set in memory but not on disk.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes("UTF-8"));
        }
    }
}
