/*
 * Keeps at most one pending run of a task: each schedule call cancels the previous future and
 * schedules again, so repeated calls push the run later.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class OneShotTask {
    private final ScheduledExecutorService executor;
    private final NamedRunnable task;
    private ScheduledFuture<?> future;

    OneShotTask(ScheduledExecutorService executor, NamedRunnable task) {
        this.executor = executor;
        this.task = task;
    }

    synchronized void schedule(long delayMillis) {
        if (this.future != null) {
            // cancel(false) does not interrupt a run already in progress; it only drops one not
            // yet started.
            this.future.cancel(false);
        }
        this.future = this.executor.schedule(this.task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
