/*
 * Task that drops a view's token from the runtime's view cache and then refreshes the page
 * tracker.
 */
package com.apptimize;

class ViewRemovedTask extends NamedRunnable {
    final ApptimizeRuntime runtime;
    final ViewRef viewToken;

    ViewRemovedTask(ApptimizeRuntime runtime, ViewRef viewToken) {
        this.runtime = runtime;
        this.viewToken = viewToken;
    }

    @Override
    public void run() {
        runtime.viewCache.remove(viewToken);
        runtime.pageTracker.refresh();
    }
}
