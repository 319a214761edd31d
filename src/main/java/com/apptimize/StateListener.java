/*
 * Callbacks for changed experiment metadata, requested updates and changed refresh results.
 */
package com.apptimize;

interface StateListener {
    void onMetaDataChanged(ExperimentConfig from, ExperimentConfig to, ChangeKind kind);

    void onUpdate();

    void onResultsChanged(boolean hasPendingState, RefreshResult result);
}
