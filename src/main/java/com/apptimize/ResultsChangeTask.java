/*
 * Carries new refresh results for a StateSyncManager. When run, it passes a NotifyResultsTask
 * wrapping this task to Invoker under the manager's log tag.
 */
package com.apptimize;

class ResultsChangeTask extends NamedRunnable {
    final StateSyncManager outer;
    final RefreshResult newResultsV3;

    ResultsChangeTask(StateSyncManager outer, RefreshResult newResultsV3) {
        this.outer = outer;
        this.newResultsV3 = newResultsV3;
    }

    @Override
    public void run() {
        Invoker.invoke(StateSyncManager.LOG_TAG, new NotifyResultsTask(this));
    }
}
