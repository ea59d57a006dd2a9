package com.dordadex.ui.menu;

/**
 * What a page passes to apkDownloadFunction.
 */
public class DownloadApk {
    /**
     * No setters. Both values come from what the page passes.
     */
    private String download_url;
    private String title;

    public String getDownload_url() {
        return download_url;
    }

    public String getTitle() {
        return title;
    }
}
