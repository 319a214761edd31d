/*
 * When run, starts the tracker held by the owning SchedulerStartTask.
 */
package com.apptimize;

class SchedulerStartRunnable extends NamedRunnable {
    final SchedulerStartTask owner;

    SchedulerStartRunnable(SchedulerStartTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.tracker.start();
    }
}
