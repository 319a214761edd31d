/*
 * Passes the captured runnable to ActivityTaskDispatcher.runDeferred. DispatchTask posts this
 * wrapper through Invoker, so that call happens inside the invoked task.
 */
package com.apptimize;

class RunDeferredTask
extends NamedRunnable {
    final ActivityTaskDispatcher outer;
    final NamedRunnable runnable;

    RunDeferredTask(ActivityTaskDispatcher outer, NamedRunnable runnable) {
        this.outer = outer;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.outer.runDeferred(this.runnable);
    }
}
