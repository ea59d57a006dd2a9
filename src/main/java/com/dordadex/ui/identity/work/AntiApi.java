/*
 * Keeps one shared instance, created lazily by the nested holder class, that stores an
 * AntiPopListener and an Indulge object through plain setters and getters so separate parts of the
 * SDK can hand them to each other.
 */
package com.dordadex.ui.identity.work;

import com.dordadex.http.update.bean.Indulge;

/**
 * 防沉迷api
 * 用户管理工作---数据交换中心
 */
public class AntiApi {

    public static final String ANTI_WORK = "BubbleApi";

    private AntiPopListener antiPopListener;

    private Indulge indulge;

    private AntiApi(){}
    public static AntiApi getInstance(){
        return AntiApiHolder.instance;
    }

    /**
     * The JVM initializes this holder only on the first getInstance call, so the instance is built
     * once and lazily without explicit locking.
     */
    private static class AntiApiHolder {
        private static final AntiApi instance = new AntiApi();
    }

    // 设置/获取 弹窗点击监听
    public void setAntiPopListener(AntiPopListener antiPopListener) {
        this.antiPopListener = antiPopListener;
    }

    public AntiPopListener getAntiPopListener() {
        return antiPopListener;
    }

    public void setIndulge(Indulge indulge) {
        this.indulge = indulge;
    }

    public Indulge getIndulge() {
        return indulge;
    }
}
