package com.sh.utils.pipe.pipes;

import com.sh.utils.PipleTool;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

/**
 * Writes the new version into the game folder: the base version's files with the unpacked patch
 * (localZipPath) laid over them, through PipleTool's native patch. The library is named by the
 * system property "sh.patch.lib" (the build sets it to the stand-in it makes from stubs/native).
 */
public class PipePatch extends PipeBase {

    @Override
    public void exec(PipeInfo pipeInfo) {
        try {
            System.load(System.getProperty("sh.patch.lib", "libpatch.so"));
            PipleTool.ins.patch(pipeInfo.baseVersionPath, pipeInfo.localZipPath, pipeInfo.gameDir);
        } catch (UnsatisfiedLinkError | RuntimeException e) {
            fail(pipeInfo, "patch: " + e);
            return;
        }
        step(pipeInfo);
    }
}
