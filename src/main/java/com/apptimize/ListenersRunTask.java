/*
 * Calls onChanged on each listener of the ExperimentManager reached through the owning notify
 * task. A nonzero FlowFlags.flag, read once before the loop, stops it after the first listener.
 */
package com.apptimize;

class ListenersRunTask extends NamedRunnable {
    final ExperimentsNotifyTask owner;

    ListenersRunTask(ExperimentsNotifyTask  owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int flag = FlowFlags.flag;
        for (ExperimentListener listener : owner.owner.listeners) {
            listener.onChanged();
            if (flag != 0) return;
        }
    }
}
