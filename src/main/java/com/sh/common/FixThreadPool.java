/*
 * Runs tasks on one shared pool of three threads; a task handed in while all three are busy waits
 * in the pool's queue.
 */
package com.sh.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FixThreadPool {

    private static final FixThreadPool instance = new FixThreadPool();
    private final ExecutorService pool = Executors.newFixedThreadPool(3);

    public static FixThreadPool getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
