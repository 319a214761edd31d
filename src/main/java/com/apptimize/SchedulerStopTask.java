package com.apptimize;

class SchedulerStopTask extends NamedRunnable {
    final ActivityTaskDispatcher scheduler;
    final PageTracker this$0;

    SchedulerStopTask(PageTracker pageTracker, ActivityTaskDispatcher scheduler) {
        this$0 = pageTracker;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.post(new SchedulerStopRunnable(this));
    }
}
