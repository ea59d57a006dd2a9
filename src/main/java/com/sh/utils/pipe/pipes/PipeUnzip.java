/*
 * Reads the zip entry by entry and writes each file under the destination folder, replacing any
 * existing file of the same name. Once all entries are written it reports the step's share and
 * moves on; any I/O error reports a failure instead.
 */
package com.sh.utils.pipe.pipes;

import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip into a folder, over what is there. */
public class PipeUnzip extends PipeBase {
    private final String zip;
    private final String destDir;

    public PipeUnzip(String zip, String destDir) {
        this.zip = zip;
        this.destDir = destDir;
    }

    @Override
    public void exec(PipeInfo pipeInfo) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buf = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Entry names are joined to destDir as given, so "a/b.txt" lands in
                // destDir/a/b.txt.
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip may list a file before its folder entry, or without one at all, so the
                // folder is made here too.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read on the zip stream stops at the end of the current entry, so each file
                    // gets only its own bytes.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            fail(pipeInfo, "unzip " + zip + ": " + e);
            return;
        }
        step(pipeInfo);
    }
}
