/*
 * Makes the parent folder of the given file path, then moves on to the next step without reporting
 * any progress share.
 */
package com.sh.utils.pipe.pipes;

import com.sh.utils.PipleTool;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

import java.io.File;

/** Makes the folder of a file. */
public class PipeMk extends PipeBase {
    private final String file;

    public PipeMk(String file) {
        this.file = file;
    }

    @Override
    public void exec(PipeInfo pipeInfo) {
        File folder = new File(file).getParentFile();
        // mkdirs returns false when the folder already exists, so failure is reported only when no
        // folder is there afterwards.
        if (!folder.mkdirs() && !folder.isDirectory()) {
            fail(pipeInfo, "mkdir " + folder);
            return;
        }
        PipleTool.ins.next(index);
    }
}
