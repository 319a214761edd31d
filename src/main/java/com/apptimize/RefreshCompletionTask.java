/*
 * Finishes an experiment update and then runs the caller's completion callback. finishUpdate runs
 * first so the callback sees the finished state; if finishUpdate throws, the callback is not run.
 */
package com.apptimize;

class RefreshCompletionTask extends NamedRunnable {
    final boolean needAttributesUpdateEntry;
    final NamedRunnable completionCallback;
    final RefreshResult resultsV3;
    final ExperimentManager owner;

    RefreshCompletionTask(ExperimentManager  owner, boolean needAttributesUpdateEntry, RefreshResult resultsV3, NamedRunnable completionCallback) {
        this.owner = owner;
        this.needAttributesUpdateEntry = needAttributesUpdateEntry;
        this.resultsV3 = resultsV3;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        owner.finishUpdate(needAttributesUpdateEntry, resultsV3);
        completionCallback.run();
    }
}
