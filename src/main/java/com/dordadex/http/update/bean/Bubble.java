package com.dordadex.http.update.bean;

/**
 * A bubble message of the bubble strategy: jump_mode 1 opens the H5 assistant, 2 a floating page.
 */
public class Bubble {
    private String log_slug;
    /**
     * When absent this is 0, which is neither mode.
     */
    private int jump_mode;
    private String jump_url;
    private String content;

    public String getLog_slug() {
        return log_slug;
    }

    public int getJump_mode() {
        return jump_mode;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getContent() {
        return content;
    }
}
