/*
 * Calls onUpdate on the StateListeners of the StateSyncManager reached through the scheduling
 * ScheduleListenersTask.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyListenersTask
extends NamedRunnable {
    final ScheduleListenersTask outer;

    NotifyListenersTask(ScheduleListenersTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // The abort flag is read once; a nonzero value stops the loop after the first listener.
        int abort = FlowFlags.abortFlag;
        for (Iterator iterator = this.outer.outer.listeners.iterator(); iterator.hasNext();) {
            StateListener listener = (StateListener) iterator.next();
            listener.onUpdate();
            if (abort != 0) {
                break;
            }
        }
    }
}
