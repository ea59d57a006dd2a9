package com.dordadex.task;

/**
 * Holds the listener that ObtainDynamicContentTask tells whether the red dot shows; one instance
 * is shared.
 */
public class ObtainDynamicContentApi {

    /**
     * Null until set. Setting it again replaces the previous listener.
     */
    private Listener listener;

    private ObtainDynamicContentApi() {
    }

    /**
     * The holder is initialised on the first getInstance call, so the instance is created lazily.
     */
    private static class Singleton {
        private static final ObtainDynamicContentApi instance = new ObtainDynamicContentApi();
    }

    public static ObtainDynamicContentApi getInstance() {
        return Singleton.instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public interface Listener {
        void onShow();

        void onDismiss();
    }
}
