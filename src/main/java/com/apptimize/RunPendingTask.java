/*
 * When run, calls runPending on the ActivityCheckTask's owner with the activity that task
 * expected.
 */
package com.apptimize;

class RunPendingTask
extends NamedRunnable {
    final ActivityCheckTask outer;

    RunPendingTask(ActivityCheckTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.outer.runPending(this.outer.expectedActivity);
    }
}
