/*
 * Task that, when run, calls start on the owner held by the given BackgroundStartTask.
 */
package com.apptimize;

class BackgroundStartRunnable extends NamedRunnable {
    final BackgroundStartTask outer;

    BackgroundStartRunnable(BackgroundStartTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.owner.start();
    }
}
