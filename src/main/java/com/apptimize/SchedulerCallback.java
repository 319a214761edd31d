/*
 * When run, calls onBackgroundTimeout on the owning ActivityHost.
 */
package com.apptimize;

class SchedulerCallback extends NamedRunnable {
    final ActivityHost owner;

    SchedulerCallback(ActivityHost owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onBackgroundTimeout();
    }
}
