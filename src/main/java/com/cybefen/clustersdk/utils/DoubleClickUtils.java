package com.cybefen.clustersdk.utils;

/**
 * There is one timestamp for the whole process, so a tap on any button counts against a tap on any
 * other.
 */
public class DoubleClickUtils {
    private static final long INTERVAL = 1000;
    private static long lastClickTime;

    /**
     * True when called again within a second of the previous call.
     */
    public static synchronized boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // Taps at 10,000 and 10,999 ms are a double; taps at 10,000 and 11,000 ms are not.
        boolean isDouble = now - lastClickTime < INTERVAL;
        // The stamp is updated even on a double, so a run of taps each under a second apart stays
        // rejected.
        lastClickTime = now;
        return isDouble;
    }
}
