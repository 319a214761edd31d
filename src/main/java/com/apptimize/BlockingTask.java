/*
 * Pairs a task with a done flag that is volatile, so other threads see its updates.
 */
package com.apptimize;

class BlockingTask {
    public volatile boolean done = false;
    public NamedRunnable task;

    BlockingTask(NamedRunnable task) {
        this.task = task;
    }
}
