package com.sh.utils.pipe;

import android.os.Message;

import com.sh.log.LogUtil;
import com.sh.utils.PipleTool;

/**
 * One step of an update. A step that is done hands over with PipleTool.ins.next(index); a step
 * that fails tells the handler (MSG_FAIL, obj = reason) and stops the pipe. Working steps add
 * eachBar to the progress (MSG_PROGRESS, arg1 = eachBar); MSG_READY (5, as PipleTool sends when
 * the version is already there) ends a finished update.
 */
public abstract class PipeBase {
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_FAIL = 2;
    public static final int MSG_READY = 5;

    protected int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public abstract void exec(PipeInfo pipeInfo);

    protected void step(PipeInfo pipeInfo) {
        send(pipeInfo, MSG_PROGRESS, pipeInfo.eachBar, null);
        PipleTool.ins.next(index);
    }

    protected void fail(PipeInfo pipeInfo, String reason) {
        LogUtil.i("更新失败:" + reason);
        send(pipeInfo, MSG_FAIL, 0, reason);
    }

    protected static void send(PipeInfo pipeInfo, int what, int arg1, Object obj) {
        if (pipeInfo.msgHandler != null) {
            Message.obtain(pipeInfo.msgHandler, what, arg1, 0, obj).sendToTarget();
        }
    }
}
