/*
 * Fetches the URL over HTTP into the local file, then reports the step's share and passes on to
 * the next step through step. A non-200 answer or any exception reports a failure instead and ends
 * the chain there.
 */
package com.sh.utils.pipe.pipes;

import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a file, on the pipe's own thread. */
public class PipeDownLoad extends PipeBase {
    private final String url;
    private final String localFile;

    public PipeDownLoad(String url, String localFile) {
        this.url = url;
        this.localFile = localFile;
    }

    @Override
    public void exec(PipeInfo pipeInfo) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any other status counts as a failure, and the body is not read.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    fail(pipeInfo, "download " + url + ": " + connection.getResponseCode());
                    return;
                }
                // The local file is overwritten, and its folder must already exist.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(localFile)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            } finally {
                // Runs on both the success path and the early return for a bad status.
                connection.disconnect();
            }
        } catch (Exception e) {
            fail(pipeInfo, "download " + url + ": " + e);
            // Returning here keeps step from running after a failure, so no progress is reported.
            return;
        }
        step(pipeInfo);
    }
}
