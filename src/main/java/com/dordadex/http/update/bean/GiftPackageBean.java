/*
 * Has only getters, so id, name and content are filled solely by deserialization.
 */
package com.dordadex.http.update.bean;

/**
 * 礼包列表的一项
 */
public class GiftPackageBean {

    private int id;
    private String name;
    private String content;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
