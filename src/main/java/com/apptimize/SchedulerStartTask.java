/*
 * run() does not act directly but posts a new SchedulerStartRunnable, built from this task, to the
 * ActivityTaskDispatcher it holds.
 */
package com.apptimize;

class SchedulerStartTask extends NamedRunnable {
    final ActivityTaskDispatcher scheduler;
    final PageTracker tracker;

    SchedulerStartTask(PageTracker pageTracker, ActivityTaskDispatcher scheduler) {
        tracker = pageTracker;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.post(new SchedulerStartRunnable(this));
    }
}
