/*
 * Passes one metadata change, read from the MetaDataChangeTask that created this task, to the
 * StateListeners registered on its StateSyncManager.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyChangeListenersTask
extends NamedRunnable {
    final MetaDataChangeTask outer;

    NotifyChangeListenersTask(MetaDataChangeTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // abortFlag is read once. When it is nonzero the loop stops after the first listener;
        // otherwise every listener gets onMetaDataChanged with the captured from, to and kind.
        int abort = FlowFlags.abortFlag;
        for (Iterator iterator = this.outer.outer.listeners.iterator(); iterator.hasNext();) {
            StateListener listener = (StateListener) iterator.next();
            listener.onMetaDataChanged(this.outer.from, this.outer.to, this.outer.kind);
            if (abort != 0) {
                break;
            }
        }
    }
}
