/*
 * Applies a finished style update only if the matcher's generation still equals the one the update
 * was built for. It then reapplies the matcher to every component state and refreshes the page
 * tracker.
 */
package com.apptimize;

class StyleCallback extends NamedRunnable {
    final StyleUpdateTask task;

    StyleCallback(StyleUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final ApptimizeRuntime runtime = task.runtime;
        if (!task.styleVersion.equals(runtime.matcher.getGeneration())) {
            return;
        }
        runtime.matcher.processEntries(task.styles);
        for (ComponentState node : runtime.getAllStates()) {
            node.apply(runtime.matcher);
        }
        runtime.pageTracker.refresh();
    }
}
