/*
 * Process-wide holder shared by BubbleTask and the UI. BubbleTask stores each fetched bubble here
 * and calls the registered pop listener, and callers set and clear a show flag.
 */
package com.dordadex.task.bubble;

import com.dordadex.http.update.bean.Bubble;

public class BubbleApi {


    public static final String ANTI_WORK = "BubbleApi";

    /**
     * Replaced on every successful fetch and null before the first one.
     */
    private Bubble bubble;
    private boolean bubbleIsShow;
    /**
     * Called from BubbleTask's response callback; when it is null, fetched bubbles are stored but
     * not shown.
     */
    private BubblePopListener bubblePopListener;

    private BubbleApi() {
    }

    private static class Singleton {
        private static final BubbleApi instance = new BubbleApi();
    }

    public static BubbleApi getInstance() {
        return Singleton.instance;
    }

    public void setBubblePopListener(BubblePopListener bubblePopListener) {
        this.bubblePopListener = bubblePopListener;
    }

    public BubblePopListener getBubblePopListener() {
        return bubblePopListener;
    }

    public void setBubble(Bubble bubble) {
        this.bubble = bubble;
    }

    public Bubble getBubble() {
        return bubble;
    }

    public void setBubbleIsShow() {
        bubbleIsShow = true;
    }

    public void setBubbleIsDismiss() {
        bubbleIsShow = false;
    }

    public boolean getBubbleIsShow() {
        return bubbleIsShow;
    }
}
