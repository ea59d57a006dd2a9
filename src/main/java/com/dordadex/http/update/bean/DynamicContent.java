package com.dordadex.http.update.bean;

/**
 * One dynamic-content entry of the menu line; read is kept by the client only. load_type 1 opens
 * a floating page, 2 a page activity.
 */
public class DynamicContent {
    private int id;
    private String title;
    private String url;
    /**
     * When absent this is 0, which opens neither a floating page nor an activity.
     */
    private int load_type;
    private int display_type;
    /**
     * These are strings, as in HelperMenuBean, so they must be parsed before use.
     */
    private String width;
    private String height;
    /**
     * This is false until setRead, unless the JSON happens to hold the key.
     */
    private boolean read;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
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

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
