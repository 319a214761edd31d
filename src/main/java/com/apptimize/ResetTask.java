/*
 * Holds the setupAgain flag and, when run, dispatches a ReinitializeTask that receives this task.
 */
package com.apptimize;

final class ResetTask extends NamedRunnable {
    final boolean setupAgain;

    ResetTask(boolean setupAgain) {
        this.setupAgain = setupAgain;
    }

    @Override
    public void run() {
        TaskDispatcher.dispatch(new ReinitializeTask(this));
    }
}
