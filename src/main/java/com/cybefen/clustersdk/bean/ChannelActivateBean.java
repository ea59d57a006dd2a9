package com.cybefen.clustersdk.bean;

/**
 * Answer of the channel activation report: state is true when the server counts this as the
 * first activation.
 */
public class ChannelActivateBean {

    /**
     * When the answer lacks this field it reads false, meaning not a first activation.
     */
    private boolean state;

    public boolean isState() {
        return state;
    }
}
