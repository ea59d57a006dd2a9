package com.sh.config;

import com.sh.common.JSONConfig;

import java.io.File;

/**
 * Where the game's resources live. The base config (current version, base version, zip server)
 * is kept beside the game folder, in <gameParentDir>/config.json, so unpacking into the game
 * folder leaves it alone.
 */
public class APPConfig {

    public enum APPConfigKey {
        version("version"), zipServer("zipServer"), baseVersion("baseVersion");

        private final String key;

        APPConfigKey(String key) {
            this.key = key;
        }

        public String Value() {
            return key;
        }
    }

    private static final APPConfig instance = new APPConfig();
    private String gameDir;
    private JSONConfig baseConfig;

    public static APPConfig getInstance() {
        return instance;
    }

    /** gameDir: the folder of the game's resources, without a trailing "/". */
    public void init(String gameDir) {
        this.gameDir = gameDir;
        baseConfig = new JSONConfig(new File(getGameParentDir(), "config.json"));
    }

    public JSONConfig getBaseConfig() {
        return baseConfig;
    }

    public String getGameDir() {
        return gameDir;
    }

    public String getGameParentDir() {
        return new File(gameDir).getParent();
    }
}
