/*
 * Captures a from/to ExperimentConfig pair and its change kind. It then posts a
 * NotifyChangeListenersTask through Invoker under the StateSyncManager log tag, which passes them
 * to the manager's listeners.
 */
package com.apptimize;

class MetaDataChangeTask
extends NamedRunnable {
    final ExperimentConfig from;
    final ExperimentConfig to;
    final ChangeKind kind;
    final StateSyncManager outer;

    MetaDataChangeTask(StateSyncManager outer, ExperimentConfig from, ExperimentConfig to, ChangeKind kind) {
        this.outer = outer;
        this.from = from;
        this.to = to;
        this.kind = kind;
    }

    @Override
    public void run() {
        Invoker.invoke(StateSyncManager.LOG_TAG, new NotifyChangeListenersTask(this));
    }
}
