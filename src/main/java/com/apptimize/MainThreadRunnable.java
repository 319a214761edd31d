package com.apptimize;

class MainThreadRunnable implements Runnable {
    final NamedRunnable task;

    MainThreadRunnable(NamedRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            this.task.run();
        } catch (Throwable t) {
            ApptimizeLogger.logErrorWithThrowable(AppEnvironment.logTag, this.task.getClass().getSimpleName(), t);
        }
    }
}
