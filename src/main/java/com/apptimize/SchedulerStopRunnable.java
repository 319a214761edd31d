/*
 * When run, stops the tracker held by the owning SchedulerStopTask.
 */
package com.apptimize;

class SchedulerStopRunnable extends NamedRunnable {
    final SchedulerStopTask owner;

    SchedulerStopRunnable(SchedulerStopTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.tracker.stop();
    }
}
