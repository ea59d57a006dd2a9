package com.cybefen.clustersdk.bean;

import java.io.Serializable;

/**
 * 更新信息: whether to show the update dialog, its texts and the apk link.
 */
public class UpdateBean implements Serializable {

    /**
     * The bean is Serializable so it can travel as an extra, which means every field added must be
     * serializable too. With update_pop false, no dialog is shown.
     */
    private boolean update_pop;
    private String update_title;
    private String update_content;
    private String update_link;

    public boolean isUpdate_pop() {
        return update_pop;
    }

    public String getUpdate_title() {
        return update_title;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public String getUpdate_link() {
        return update_link;
    }
}
