/*
 * Turns each experiment-change notification into a refresh request on the runtime, passing true to
 * scheduleRefresh.
 */
package com.apptimize;

class ReportListener implements ExperimentListener {
    final ApptimizeRuntime runtime;

    ReportListener(ApptimizeRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onChanged() {
        runtime.scheduleRefresh(true);
    }
}
