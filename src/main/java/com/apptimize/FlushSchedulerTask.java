package com.apptimize;

/**
 * Runnable that calls flush on the scheduler it holds each time it runs.
 */
class FlushSchedulerTask
extends NamedRunnable {
    final FlushScheduler outer;

    FlushSchedulerTask(FlushScheduler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.flush();
    }
}
