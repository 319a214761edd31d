/*
 * Hands a runnable to Invoker under the ActivityTaskDispatcher log tag. It wraps the runnable in a
 * RunDeferredTask, so running the wrapper calls ActivityTaskDispatcher.runDeferred with it.
 */
package com.apptimize;

class DispatchTask
extends NamedRunnable {
    final ActivityTaskDispatcher outer;
    final NamedRunnable runnable;

    DispatchTask(ActivityTaskDispatcher activityTaskDispatcher, NamedRunnable namedRunnable) {
        this.outer = activityTaskDispatcher;
        this.runnable = namedRunnable;
    }

    @Override
    public void run() {
        Invoker.invoke(ActivityTaskDispatcher.LOG_TAG, new RunDeferredTask(outer, runnable));
    }
}
