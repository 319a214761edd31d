/*
 * Applies a newly fetched configuration snapshot to a StateSyncManager unless a newer one is
 * already stored for the same build. On the apply path it stores the snapshot as the current
 * response and publishes the container, the previous results, the forced variants and a filter
 * state bound to the sequence number. It then runs the optional completion callback.
 */
package com.apptimize;

import java.util.Set;

class ApplyMetaDataTask extends NamedRunnable {
    final StateSyncManager outer;
    final int sequenceNumber;
    final ConfigSnapshot newMetaMetaData;
    final ExperimentContainer newMetaData;
    final RefreshResult previousResultsV3;
    final Set variantsForced;
    final Evaluation filterState;
    final NamedRunnable completionCallback;

    ApplyMetaDataTask(StateSyncManager outer, int sequenceNumber, ConfigSnapshot newMetaMetaData, ExperimentContainer newMetaData, RefreshResult previousResultsV3, Set variantsForced, Evaluation filterState, NamedRunnable completionCallback) {
        this.outer = outer;
        this.sequenceNumber = sequenceNumber;
        this.newMetaMetaData = newMetaMetaData;
        this.newMetaData = newMetaData;
        this.previousResultsV3 = previousResultsV3;
        this.variantsForced = variantsForced;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        ConfigSnapshot currentState = this.outer.getCurrentState();
        // Skip when a newer state for the same build is already stored.
        if (currentState == null || currentState.getRule().getVersion() <= this.sequenceNumber || currentState.getBuildTag() == null || !GeneralUtils.getStringResource().equals(currentState.getBuildTag())) {
            this.outer.currentState.setResponse(this.newMetaMetaData);
            // forSequence ties the filter state to this task's sequence number, so the published
            // evaluation carries the same number that passed the version check.
            this.outer.publishState(this.newMetaData, this.previousResultsV3, this.newMetaMetaData, this.variantsForced, this.filterState.forSequence(this.sequenceNumber));
            // The callback runs only on the apply path; a skipped update returns without calling
            // it, so callers cannot rely on it to learn that the task finished.
            if (this.completionCallback != null) {
                this.completionCallback.run();
                return;
            }
            return;
        }
    }
}
