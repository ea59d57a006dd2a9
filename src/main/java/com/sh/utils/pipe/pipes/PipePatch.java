package com.sh.utils.pipe.pipes;

import com.sh.utils.PipleTool;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

/**
 * Writes the new version into the game folder: the base version's files with the unpacked patch
 * (localZipPath) laid over them, through PipleTool's native patch. The library is the app's
 * libpatch, or the file that the system property "sh.patch.lib" names (the build sets it to the
 * stand-in it makes from stubs/native).
 */
public class PipePatch extends PipeBase {

    @Override
    public void exec(PipeInfo pipeInfo) {
        try {
            String lib = System.getProperty("sh.patch.lib");
            // Without the property, the app's own library is loaded by name.
            if (lib == null) {
                System.loadLibrary("patch");
            } else {
                System.load(lib);
            }
            PipleTool.ins.patch(pipeInfo.baseVersionPath, pipeInfo.localZipPath, pipeInfo.gameDir);
        } catch (UnsatisfiedLinkError | RuntimeException e) {
            fail(pipeInfo, "patch: " + e);
            return;
        }
        step(pipeInfo);
    }
}
