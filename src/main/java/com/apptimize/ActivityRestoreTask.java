package com.apptimize;

class ActivityRestoreTask
extends NamedRunnable {
    final ActivityCheckTask outer;

    ActivityRestoreTask(ActivityCheckTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ActivityTaskDispatcher.access$300(this.outer.outer, this.outer.expectedActivity);
    }
}
