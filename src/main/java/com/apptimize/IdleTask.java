/*
 * Keeps the manager given at construction; running it neither reads nor changes that manager.
 */
package com.apptimize;

/**
 * Does nothing.
 */
class IdleTask extends NamedRunnable {

    final ExperimentManager manager;

    IdleTask(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // no-op
    }
}
