/*
 * A lazy singleton around one cached thread pool, which creates threads as tasks arrive and reuses
 * idle ones.
 */
package com.talvevo.lib.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker threads that startThread runs NetTask.run on.
 */
public class ThreadPool {
    private static ThreadPool instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    /**
     * synchronized so that two first callers cannot create two pools.
     */
    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    /**
     * Returns at once; the runnable runs later on a pool thread.
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
