package com.sh.utils.pipe.pipes;

import com.sh.common.FileTool;
import com.sh.utils.PipleTool;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

/** Deletes what the update downloaded; as the last pipe it tells the handler the update is done. */
public class PipeDel extends PipeBase {
    private final String path;

    public PipeDel(String path) {
        this.path = path;
    }

    @Override
    public void exec(PipeInfo pipeInfo) {
        FileTool.delete(path);
        // Adds no progress share. MSG_DONE goes out even when there was nothing to delete.
        send(pipeInfo, MSG_DONE, 0, null);
        PipleTool.ins.next(index);
    }
}
