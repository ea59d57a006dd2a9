/*
 * Pairs a platform game id with a platform zone id as plain strings; the snake_case names are kept
 * as they stand, and both stay null until set.
 */
package com.dordadex.http.update.bean;

public class PlatformId {
    private String platform_game_id;
    private String platform_zone_id;

    public String getPlatform_game_id() {
        return platform_game_id;
    }

    public void setPlatform_game_id(String platform_game_id) {
        this.platform_game_id = platform_game_id;
    }

    public String getPlatform_zone_id() {
        return platform_zone_id;
    }

    public void setPlatform_zone_id(String platform_zone_id) {
        this.platform_zone_id = platform_zone_id;
    }
}
