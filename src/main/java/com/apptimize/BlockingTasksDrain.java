/*
 * Runnable that drains the dispatcher's blocking tasks when run.
 */
package com.apptimize;

class BlockingTasksDrain extends NamedRunnable {
    final TaskDispatcher outer;

    BlockingTasksDrain(TaskDispatcher outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.drainBlockingTasks();
    }
}
