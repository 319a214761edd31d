/*
 * Static holder of four executors created when the class loads: one single-thread scheduler, one
 * cached pool and two separate single-thread executors.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class BackgroundExecutors {
    static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    static final ExecutorService shared = Executors.newCachedThreadPool();
    static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private BackgroundExecutors() {
    }
}
