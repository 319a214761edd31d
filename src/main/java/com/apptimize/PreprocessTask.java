/*
 * Advances a Provider chain by one link through passThrough. The head receives the rule and a
 * fetcher from StateSyncManager.createFetcher that carries the tail and the completion callback
 * for the next step.
 */
package com.apptimize;

final class PreprocessTask
extends NamedRunnable {
    final Chain preprocessors;
    final NamedRunnable completionCallback;
    final Rule metaData;

    PreprocessTask(Chain preprocessors, NamedRunnable completionCallback, Rule metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        // A null chain means every link has been passed, so the completion callback runs right
        // away.
        if (this.preprocessors == null) {
            this.completionCallback.run();
            if (FlowFlags.abortFlag == 0) {
                return;
            }
        }
        ((Provider) this.preprocessors.head()).passThrough(this.metaData,
                StateSyncManager.createFetcher(this.metaData, this.preprocessors.tail(), this.completionCallback));
    }
}
