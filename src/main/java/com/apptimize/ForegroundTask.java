/*
 * Forwards to the ActivityLifecycleTracker's onForeground when run.
 */
package com.apptimize;

class ForegroundTask extends NamedRunnable {
    final ActivityLifecycleTracker owner;

    ForegroundTask(ActivityLifecycleTracker  owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onForeground();
    }
}
