/*
 * When run, clears the reference kept in a ReferenceHolder by setting it to null.
 */
package com.apptimize;

class ClearReferenceTask
extends NamedRunnable {
    final ReferenceHolder outer;

    ClearReferenceTask(ReferenceHolder outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.reference.set(null);
    }
}
