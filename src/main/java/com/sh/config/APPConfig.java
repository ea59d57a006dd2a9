package com.sh.config;

import android.content.Context;

import com.sh.common.JSONConfig;

import java.io.File;

/**
 * Where the game's resources live: the game folder <filesDir>/sh/game (its parent <filesDir>/sh also
 * holds the base version), and the game's base config, a JSON file in the game folder.
 */
public class APPConfig {

    public enum APPConfigKey {
        /**
         * The constant names are the keys in config.json, so renaming one loses the values already
         * stored under it.
         */
        version, zipServer, baseVersion;

        public String Value() {
            return name();
        }
    }

    private static final APPConfig instance = new APPConfig();
    private String gameDir;
    private JSONConfig baseConfig;

    public static APPConfig getInstance() {
        return instance;
    }

    /** Finds the game folder under the app's files dir and reads its base config. */
    public void init(Context context) {
        // Must run before any getter is used. Until then gameDir and baseConfig are null.
        gameDir = new File(context.getFilesDir(), "sh/game").getAbsolutePath();
        baseConfig = new JSONConfig(new File(gameDir, "config.json"));
    }

    public JSONConfig getBaseConfig() {
        return baseConfig;
    }

    public String getGameDir() {
        return gameDir;
    }

    public String getGameParentDir() {
        // Gives <filesDir>/sh.
        return new File(gameDir).getParent();
    }
}
