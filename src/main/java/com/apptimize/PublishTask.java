/*
 * Runnable that notifies the sync manager of a refresh and then, if given, runs the next step on
 * the same thread; a null next step ends the chain.
 */
package com.apptimize;

class PublishTask extends NamedRunnable {
    final StateSyncManager outer;
    final NamedRunnable nextStep;

    PublishTask(StateSyncManager outer, NamedRunnable nextStep) {
        this.outer = outer;
        this.nextStep = nextStep;
    }

    @Override
    public void run() {
        outer.notifyRefresh();
        if (nextStep != null) {
            nextStep.run();
        }
    }
}
