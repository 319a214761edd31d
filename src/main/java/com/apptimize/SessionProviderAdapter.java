/*
 * Adapts an ExperimentManager to FilterStateProvider and builds a new evaluation from it on every
 * call.
 */
package com.apptimize;

public class SessionProviderAdapter implements FilterStateProvider {
    final ExperimentManager store;

    public SessionProviderAdapter(ExperimentManager store) {
        this.store = store;
    }

    @Override
    public Evaluation getFilterState() {
        return store.buildEvaluation();
    }
}
