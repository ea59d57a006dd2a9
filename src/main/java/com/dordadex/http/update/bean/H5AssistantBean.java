/*
 * URL and size settings for an H5 assistant view; each getter falls back to a fixed default while
 * its field is null, so a missing value never reaches callers as null.
 */
package com.dordadex.http.update.bean;

public class H5AssistantBean {
    private String url;
    private String height;
    private String width;

    public String getUrl() {
        return url == null ? "http://203.0.113.18:6060/#/aide" : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHeight() {
        return height == null ? "86" : height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width == null ? "75" : width;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
