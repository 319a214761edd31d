/*
 * run() only posts a new SchedulerStopRunnable, built from this task and so reaching its tracker,
 * to the held ActivityTaskDispatcher.
 */
package com.apptimize;

class SchedulerStopTask extends NamedRunnable {
    final ActivityTaskDispatcher scheduler;
    final PageTracker tracker;

    SchedulerStopTask(PageTracker pageTracker, ActivityTaskDispatcher scheduler) {
        tracker = pageTracker;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.post(new SchedulerStopRunnable(this));
    }
}
