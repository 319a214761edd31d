/*
 * Forwards each callback to the matching ExperimentManager method: metadata changes go to
 * notifyStateChange without the change kind, updates to scheduleUpdate, and results to
 * processRefreshResult.
 */
package com.apptimize;

class StateSyncListener implements StateListener {
    final ExperimentManager owner;

    StateSyncListener(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void onMetaDataChanged(ExperimentConfig from, ExperimentConfig to, ChangeKind kind) {
        owner.notifyStateChange(from, to);
    }

    @Override
    public void onUpdate() {
        owner.scheduleUpdate();
    }

    @Override
    public void onResultsChanged(boolean hasPendingState, RefreshResult result) {
        owner.processRefreshResult(hasPendingState, result);
    }
}
