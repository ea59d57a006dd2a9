/*
 * Runs a version update as a fixed array of steps (make folder, download, unzip, optional patch,
 * finish, delete) that share one PipeInfo on the single static instance. streamVersion and
 * streamBaseVersion compare the requested version with the stored config. If they match, they send
 * message 5 to the handler and stop. Otherwise they fill PipeInfo, build the step array, delete
 * old files and call start. start runs step 0 on the thread pool, and each later step begins only
 * through next. Because index, pipeBases and pipeInfo are instance fields, a new update replaces
 * the state of one still running.
 */
package com.sh.utils;

import android.os.Handler;
import android.os.Message;

import com.sh.common.FileTool;
import com.sh.common.FixThreadPool;
import com.sh.common.JSONConfig;
import com.sh.config.APPConfig;
import com.sh.data.APPData;
import com.sh.log.LogUtil;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;
import com.sh.utils.pipe.pipes.PipeDel;
import com.sh.utils.pipe.pipes.PipeDownLoad;
import com.sh.utils.pipe.pipes.PipeFinish;
import com.sh.utils.pipe.pipes.PipeMk;
import com.sh.utils.pipe.pipes.PipePatch;
import com.sh.utils.pipe.pipes.PipeUnzip;

public class PipleTool {
    /**
     * Position of the step currently running in pipeBases.
     */
    private int index=0;
    private PipeBase[] pipeBases;
    public PipeInfo pipeInfo;
    public static final PipleTool ins=new PipleTool();
    public int getIndex() {
        return index;
    }

    /**
     * Advances only when i matches the current step. For example, with index 2, next(2) sets index
     * to 3 and runs step 3 on the caller's thread, while a stale next(1) is ignored. After the
     * last step, index equals the array length and nothing more runs.
     */
    public void next(int i){
        if(index==i){
            index++;
            if(index<pipeBases.length){
                pipeBases[index].setIndex(index);
                pipeBases[index].exec(pipeInfo);
            }
        }
    }

    public native void patch(String baseVersion,String patchRemote,String  newVersion);

    public void streamVersion(final String curVersion, Handler h) {
        JSONConfig config = APPConfig.getInstance().getBaseConfig();
        String version = config.getString(APPConfig.APPConfigKey.version.Value());

        // Case-insensitive match; a missing stored version never matches, so the update goes
        // ahead.
        if (version != null && version.equalsIgnoreCase(curVersion)) {
            Message.obtain(h, 5).sendToTarget();
            return;
        }

        String extend = ".zip";
        // A .patch file is fetched only when patching is enabled and the base version check
        // passes; otherwise the full .zip is fetched.
        boolean needPatch = APPData.getInstance().getPatch()&&APPData.getInstance().checkBaseVersionOK();
        if(needPatch){
            extend = ".patch";
        }

        pipeInfo = new PipeInfo();
        pipeInfo.curVersion = curVersion;
        // With zip server S and version 1.2 this builds S/zips/1.2/1.2.patch or
        // S/zips/1.2/1.2.zip.
        pipeInfo.remoteZipPath = config.getString(APPConfig.APPConfigKey.zipServer.Value()) + "/zips/" + curVersion + "/" + curVersion + extend;
        pipeInfo.localZipPath = APPConfig.getInstance().getGameDir()+ "/" + curVersion + "/";
        pipeInfo.msgHandler = h;
        pipeInfo.gameDir=APPConfig.getInstance().getGameDir();
        pipeInfo.baseVersionPath=APPConfig.getInstance().getGameParentDir()+"/baseVersion/";
        LogUtil.i("更新版本号:" + pipeInfo.remoteZipPath+","+APPConfig.getInstance().getBaseConfig().getString(APPConfig.APPConfigKey.baseVersion.Value()));
        if(needPatch) {
            // Patch path: the archive is unpacked into the version folder, then PipePatch runs,
            // before the finish and delete steps.
            pipeBases = new PipeBase[]{
                    new PipeMk(pipeInfo.localZipPath+"/tmp.zip"),//做出压缩包文件夹
                    new PipeDownLoad(pipeInfo.remoteZipPath, pipeInfo.localZipPath+"/tmp.zip"),//下载压缩包到压缩包文件夹
                    new PipeUnzip(pipeInfo.localZipPath+"/tmp.zip", pipeInfo.localZipPath),//解压到宿主版本号文件夹
                    new PipePatch(),//打补丁
                    new PipeFinish(),//更新配置
                    new PipeDel(pipeInfo.localZipPath)//删除压缩包
            };
            pipeInfo.eachBar=20;
        }else{
            pipeBases = new PipeBase[]{
                    new PipeMk(pipeInfo.localZipPath+"/tmp.zip"),//做出压缩包文件夹
                    new PipeDownLoad(pipeInfo.remoteZipPath, pipeInfo.localZipPath+"/tmp.zip"),//下载压缩包到压缩包文件夹
                    new PipeUnzip(pipeInfo.localZipPath+"/tmp.zip", pipeInfo.gameDir),//解压完整版
                    new PipeFinish(),//更新配置
                    new PipeDel(pipeInfo.localZipPath)//删除压缩包
            };
            pipeInfo.eachBar=33;
        }


        // The version folder is deleted before the steps run, so files from an earlier attempt do
        // not remain.
        FileTool.delete(pipeInfo.localZipPath);
        start();


    }

    private void start(){
        // Reset before the task is queued, so the task always starts at step 0 of the new array.
        index=0;
        FixThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                pipeBases[index].setIndex(index);
                pipeBases[index].exec(pipeInfo);
            }
        });
    }

    public void streamBaseVersion(final String curVersion, Handler h) {
        JSONConfig config = APPConfig.getInstance().getBaseConfig();
        String version = config.getString(APPConfig.APPConfigKey.baseVersion.Value());
        if (version != null && version.equalsIgnoreCase(curVersion)) {
            Message.obtain(h, 5).sendToTarget();
            return;
        }

        pipeInfo = new PipeInfo();
        pipeInfo.curVersion = curVersion;
        pipeInfo.remoteZipPath = config.getString(APPConfig.APPConfigKey.zipServer.Value()) + "/baseVersion/" + curVersion + ".zip";
        pipeInfo.localZipPath = APPConfig.getInstance().getGameParentDir()+"/baseVersion/";
        pipeInfo.msgHandler = h;
        pipeInfo.gameDir=APPConfig.getInstance().getGameDir();
        LogUtil.i("更新基础版本号:" + pipeInfo.remoteZipPath+","+APPConfig.getInstance().getBaseConfig().getString(APPConfig.APPConfigKey.baseVersion.Value()));

        // The same downloaded zip is unpacked twice, into the baseVersion folder and into the game
        // directory.
        pipeBases=new PipeBase[]{
                new PipeMk(pipeInfo.localZipPath+"/tmp.zip"),//做出压缩包文件夹
                new PipeDownLoad(pipeInfo.remoteZipPath, pipeInfo.localZipPath+"/tmp.zip"),//下载压缩包到压缩包文件夹
                new PipeUnzip(pipeInfo.localZipPath+"/tmp.zip", pipeInfo.localZipPath),//解压到基础版本文件夹
                new PipeUnzip(pipeInfo.localZipPath+"/tmp.zip", pipeInfo.gameDir),//解压完整版
                new PipeFinish(),//更新配置
                new PipeDel(pipeInfo.localZipPath+"/tmp.zip")//删除压缩包
        };
        pipeInfo.eachBar=25;
        // Only tmp.zip is removed here; already extracted base version files are kept.
        FileTool.delete(pipeInfo.localZipPath+"/tmp.zip");
        start();
    }


}
