/*
 * Posts a NotifyListenersTask through Invoker under the StateSyncManager log tag; that task then
 * calls onUpdate on the manager's registered listeners.
 */
package com.apptimize;

class ScheduleListenersTask
extends NamedRunnable {
    final StateSyncManager outer;

    ScheduleListenersTask(StateSyncManager outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        Invoker.invoke(StateSyncManager.LOG_TAG, new NotifyListenersTask(this));
    }
}
