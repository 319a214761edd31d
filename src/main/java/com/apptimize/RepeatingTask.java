/*
 * Runs a NamedRunnable, wrapped in a TaskWrapper, on the given ScheduledExecutorService with a
 * fixed delay of period milliseconds. The task begins stopped. start or startAfterPeriod schedules
 * it once, while restart and setPeriod cancel and reschedule only while it runs. After terminate,
 * every public method returns without effect. All public methods synchronize on the shared future
 * and flags.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RepeatingTask {
    private final NamedRunnable task;
    private long period;
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;
    long startTime;
    private boolean stopped = true;
    private boolean terminated = false;
    private boolean restartPending = false;

    RepeatingTask(ScheduledExecutorService scheduledExecutorService, NamedRunnable task, Long startTime) {
        this.task = new TaskWrapper(this, task);
        this.executor = scheduledExecutorService;
        if (startTime != null) {
            this.startTime = startTime.longValue();
        }
    }

    public synchronized void terminate() {
        if (this.terminated) {
            return;
        }
        cancelFuture();
        this.terminated = true;
    }

    public synchronized void start() {
        if (!this.terminated && this.stopped) {
            cancelFuture();
            scheduleNext(null);
            this.stopped = false;
        }
    }

    public synchronized void startAfterPeriod() {
        if (!this.terminated && this.stopped) {
            cancelFuture();
            scheduleNext(Long.valueOf(this.period));
            this.stopped = false;
        }
    }

    /**
     * Marks the next schedule to start at once. While stopped, the flag waits until start or
     * startAfterPeriod consumes it in scheduleNext.
     */
    public synchronized void restart() {
        if (this.terminated) {
            return;
        }
        this.restartPending = true;
        if (!this.stopped) {
            cancelFuture();
            scheduleNext(null);
        }
    }

    public synchronized void setPeriod(long j) {
        if (this.terminated) {
            return;
        }
        this.period = j;
        if (!this.stopped) {
            cancelFuture();
            scheduleNext(null);
        }
    }

    private void cancelFuture() {
        if (this.future != null) {
            // cancel(false) lets an execution that is already running finish.
            this.future.cancel(false);
            this.future = null;
        }
    }

    private void scheduleNext(Long initialDelay) {
        boolean enabled = ValueProvider.enabled;
        long delay = 0;
        if (this.restartPending) {
            this.restartPending = false;
            if (!enabled) {
                this.future = this.executor.scheduleWithFixedDelay(this.task, 0, this.period, TimeUnit.MILLISECONDS);
                return;
            }
        }
        // Example with period 1000: a startTime 400 ms ago gives 600. A startTime 300 ms ahead
        // gives 1300, which is clamped to 1000. A startTime of 0, left when the constructor got
        // null, gives a large negative value, which is clamped to 0.
        if (initialDelay == null) {
            delay = this.period - (System.currentTimeMillis() - this.startTime);
        } else if (!enabled) {
            delay = initialDelay.longValue();
        } else {
            delay = this.period - (System.currentTimeMillis() - this.startTime);
        }
        if (delay < 0) {
            delay = 0;
        }
        if (delay > this.period) {
            delay = this.period;
        }
        this.future = this.executor.scheduleWithFixedDelay(this.task, delay, this.period, TimeUnit.MILLISECONDS);
    }
}
