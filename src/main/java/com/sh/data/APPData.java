package com.sh.data;

import com.sh.config.APPConfig;

import java.io.File;

public class APPData {

    private static final APPData instance = new APPData();
    /**
     * Held in memory only, and false until set.
     */
    private boolean patch;

    public static APPData getInstance() {
        return instance;
    }

    /** Whether updates may come as patches against the base version. */
    public boolean getPatch() {
        return patch;
    }

    public void setPatch(boolean patch) {
        this.patch = patch;
    }

    /** True when a base version is recorded and its files are in <gameParentDir>/baseVersion/. */
    public boolean checkBaseVersionOK() {
        String baseVersion = APPConfig.getInstance().getBaseConfig().getString(APPConfig.APPConfigKey.baseVersion.Value());
        // list gives null when the folder is missing, which counts as not OK. A single entry is
        // enough.
        String[] files = new File(APPConfig.getInstance().getGameParentDir(), "baseVersion").list();
        return baseVersion != null && files != null && files.length > 0;
    }
}
