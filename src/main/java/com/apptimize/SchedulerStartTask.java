package com.apptimize;

class SchedulerStartTask extends NamedRunnable {
    final ActivityTaskDispatcher scheduler;
    final PageTracker this$0;

    SchedulerStartTask(PageTracker pageTracker, ActivityTaskDispatcher scheduler) {
        this$0 = pageTracker;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.post(new SchedulerStartRunnable(this));
    }
}
