/*
 * Runs the runnable held by its ForwardTask, so ForwardTask can hand Invoker a NamedRunnable
 * wrapper.
 */
package com.apptimize;

class RunRunnableTask
extends NamedRunnable {
    final ForwardTask outer;

    RunRunnableTask(ForwardTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.runnable.run();
    }
}
