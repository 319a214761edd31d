/*
 * Records the wall-clock time on the repeating task just before running the wrapped task, so it
 * marks when this run began.
 */
package com.apptimize;

class TaskWrapper extends NamedRunnable {
    final RepeatingTask outer;
    final NamedRunnable task;

    TaskWrapper(RepeatingTask outer, NamedRunnable task) {
        this.outer = outer;
        this.task = task;
    }

    @Override
    public void run() {
        this.outer.startTime = System.currentTimeMillis();
        this.task.run();
    }
}
