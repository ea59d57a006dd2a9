package com.dordadex.http.update.bean;

import android.content.Context;

import com.dordadex.http.update.Convert;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The game's own config, read from assets/game_config.json.
 */
public class GameConfig {
    private static final String FILE_NAME = "game_config.json";

    private String game_id;

    public String getGame_id() {
        return game_id;
    }

    /**
     * A missing or empty file gives an empty config, never null.
     */
    public static GameConfig jsonToObject(Context context) {
        // Closing the stream also releases the reader that wraps it.
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            // An empty file gives null and falls through to the empty config. Malformed JSON
            // throws Gson's exception out of this method, since only IOException is caught.
            GameConfig config = Convert.fromJson(new InputStreamReader(in, "UTF-8"), GameConfig.class);
            if (config != null) {
                return config;
            }
        } catch (IOException e) {
            // no config file: the empty config
        }
        // The empty config has a null game_id.
        return new GameConfig();
    }
}
