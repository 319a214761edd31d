/*
 * Tells the StateListeners of the StateSyncManager reached through ResultsChangeTask about new
 * results.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyResultsTask
extends NamedRunnable {
    final ResultsChangeTask outer;

    NotifyResultsTask(ResultsChangeTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // A nonzero abort flag, read once here, stops the loop after the first listener.
        int abort = FlowFlags.abortFlag;
        for (Iterator iterator = this.outer.outer.listeners.iterator(); iterator.hasNext();) {
            StateListener listener = (StateListener) iterator.next();
            // hasPendingState is queried again for each listener, while the results object is the
            // one captured by ResultsChangeTask.
            listener.onResultsChanged(this.outer.outer.hasPendingState(), this.outer.newResultsV3);
            if (abort != 0) {
                break;
            }
        }
    }
}
