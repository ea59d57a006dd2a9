/*
 * Holds one process-wide instance whose volatile fields let a value written on one thread be seen
 * on another, plus three latches of count one. A thread waits by calling await on a getter's
 * latch, and the matching finish method opens it.
 */
package com.cybefen.clustersdk;

import com.cybefen.clustersdk.bean.Initialization;
import com.dordadex.http.update.bean.AndroidQ;
import com.dordadex.http.update.bean.PlatformId;
import com.dordadex.http.update.bean.PlatformToken;

import java.util.concurrent.CountDownLatch;

/**
 * Data shared across threads, and one-shot gates that open when the platform token, the platform
 * id and the initial configuration have arrived.
 */
public class DataManager {
    private static final DataManager instance = new DataManager();

    public volatile AndroidQ androidQ;
    public volatile Initialization initialization;
    public volatile PlatformToken platformToken;
    public volatile PlatformId platformId;

    /**
     * Once opened, a latch never closes: a wait started after the finish call returns at once, and
     * further finish calls change nothing.
     */
    private final CountDownLatch platformTokenCtl = new CountDownLatch(1);
    private final CountDownLatch platformIdCtl = new CountDownLatch(1);
    private final CountDownLatch initializationCtl = new CountDownLatch(1);

    public static DataManager getInstance() {
        return instance;
    }

    public CountDownLatch getPlatformTokenCtl() {
        return platformTokenCtl;
    }

    public void platformTokenCtlFinish() {
        platformTokenCtl.countDown();
    }

    public CountDownLatch getPlatformIdCtl() {
        return platformIdCtl;
    }

    public void platformIdCtlFinish() {
        platformIdCtl.countDown();
    }

    public CountDownLatch getInitializationCtl() {
        return initializationCtl;
    }

    public void initializationCtlFinish() {
        initializationCtl.countDown();
    }
}
