package com.sh.utils.pipe.pipes;

import com.sh.utils.PipleTool;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

/**
 * Applies the unpacked patch (localZipPath) to the base version's files, writing the new version
 * into the game folder, through PipleTool's native patch.
 */
public class PipePatch extends PipeBase {

    @Override
    public void exec(PipeInfo pipeInfo) {
        try {
            PipleTool.ins.patch(pipeInfo.baseVersionPath, pipeInfo.localZipPath, pipeInfo.gameDir);
        } catch (UnsatisfiedLinkError e) {
            fail(pipeInfo, "patch: " + e);
            return;
        }
        step(pipeInfo);
    }
}
