package com.nearme.game.sdk.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's requests off the main thread; a request may wait for the service, so each gets
 * a thread of the pool.
 */
public class GCExecutor {
    /**
     * Unbounded, so a waiting request never holds up a new one, but the threads grow with the
     * number of waiting requests.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
