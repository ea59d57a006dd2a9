package com.cybefen.clustersdk.bean;

/**
 * The grade strategy's answer: is_new marks a level-up to announce; load_type 2 opens its page in
 * an activity, otherwise as a floating page of width x height percent.
 */
public class LevelUpBean {
    /**
     * Every field keeps Gson's default (0, false or null) when the answer lacks it.
     */
    private int grade;
    private boolean is_new;
    private String url;
    private int load_type;
    private int display_type;
    /**
     * Percent values, used only for the floating page: width 50 on a 1080 px wide display gives
     * 540 px.
     */
    private int width;
    private int height;

    public int getGrade() {
        return grade;
    }

    public boolean isIs_new() {
        return is_new;
    }

    public String getUrl() {
        return url;
    }

    public int getLoad_type() {
        return load_type;
    }

    public int getDisplay_type() {
        return display_type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
