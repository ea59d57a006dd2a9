/*
 * Keeps one process-wide level-up pop listener in a holder-class singleton, so LevelUpTask can
 * hand newly reached grades to whoever registered it.
 */
package com.dordadex.task.levelup;

public class LevelUpApi {
    /**
     * Null until set; each call to the setter replaces the previous listener.
     */
    private LevelUpPopListener levelUpPopListener;

    private LevelUpApi() {

    }

    public static LevelUpApi getInstance() {
        return LevelUpApi.Singleton.instance;
    }

    public void setLevelUpPopListener(LevelUpPopListener levelUpPopListener) {
        this.levelUpPopListener = levelUpPopListener;
    }

    public LevelUpPopListener getLevelUpPopListener() {
        return levelUpPopListener;
    }


    private static class Singleton {
        private static final LevelUpApi instance = new LevelUpApi();
    }
}
