package com.sh.utils.pipe.pipes;

import com.sh.common.JSONConfig;
import com.sh.config.APPConfig;
import com.sh.utils.pipe.PipeBase;
import com.sh.utils.pipe.PipeInfo;

import java.io.IOException;

/**
 * 更新配置: records the new version. The base-version update (no baseVersionPath) also put the
 * full base into the game folder, so it records both.
 */
public class PipeFinish extends PipeBase {

    @Override
    public void exec(PipeInfo pipeInfo) {
        JSONConfig config = APPConfig.getInstance().getBaseConfig();
        try {
            // Each put rewrites the file. If this first put fails, version is left as it was.
            if (pipeInfo.baseVersionPath == null) {
                config.put(APPConfig.APPConfigKey.baseVersion.Value(), pipeInfo.curVersion);
            }
            config.put(APPConfig.APPConfigKey.version.Value(), pipeInfo.curVersion);
        } catch (IOException e) {
            fail(pipeInfo, "config: " + e);
            return;
        }
        step(pipeInfo);
    }
}
