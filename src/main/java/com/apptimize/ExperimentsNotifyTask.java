/*
 * Schedules a ListenersRunTask through Invoker under the ExperimentManager tag, so the listeners
 * are notified by that task and not directly here.
 */
package com.apptimize;

class ExperimentsNotifyTask extends NamedRunnable {
    final ExperimentManager owner;

    ExperimentsNotifyTask(ExperimentManager  owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Invoker.invoke(ExperimentManager.TAG, new ListenersRunTask(this));
    }
}
