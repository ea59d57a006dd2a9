package com.sh.utils.pipe;

import android.os.Message;

import com.sh.log.LogUtil;
import com.sh.utils.PipleTool;

/**
 * One step of an update. The handler's messages: MSG_PROGRESS (arg1 = the step's share, eachBar) when
 * a working step is done, MSG_FAIL (obj = the reason) when a step fails and the chain stops, MSG_DONE
 * from the last step; PipleTool itself sends 5 when the version is already in place.
 */
public abstract class PipeBase {
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_FAIL = 2;
    public static final int MSG_DONE = 3;

    /**
     * This pipe's place in PipleTool's chain. It is passed to next so that the following pipe
     * runs.
     */
    protected int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public abstract void exec(PipeInfo pipeInfo);

    /** Reports the step's share and hands over to the next step. */
    protected void step(PipeInfo pipeInfo) {
        send(pipeInfo, MSG_PROGRESS, pipeInfo.eachBar, null);
        // Progress is queued before the next pipe starts, so the handler gets the shares in chain
        // order.
        PipleTool.ins.next(index);
    }

    /** Reports the failure; no next step runs. */
    protected void fail(PipeInfo pipeInfo, String reason) {
        LogUtil.i("更新失败:" + reason);
        // arg1 is 0 here. The chain stops only because next is not called.
        send(pipeInfo, MSG_FAIL, 0, reason);
    }

    protected static void send(PipeInfo pipeInfo, int what, int arg1, Object obj) {
        // The message is handled on the handler's thread, not on the pipe's.
        Message.obtain(pipeInfo.msgHandler, what, arg1, 0, obj).sendToTarget();
    }
}
