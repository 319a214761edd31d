package com.apptimize;

/**
 * Runnable that runs its wrapped task through Invoker with the environment's log tag, so an
 * Exception is logged instead of thrown.
 */
class MainThreadRunnable implements Runnable {
    final NamedRunnable task;

    MainThreadRunnable(NamedRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        Invoker.invoke(AppEnvironment.logTag, this.task);
    }
}
