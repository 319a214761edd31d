package com.apptimize;

class ActivityRestoreTask
extends NamedRunnable {
    final ActivityCheckTask outer;

    ActivityRestoreTask(ActivityCheckTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.outer.runPending(this.outer.expectedActivity);
    }
}
