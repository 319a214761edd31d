/*
 * When run, this task fetches the owner session's enrollment details and publishes the Long-keyed
 * map into the shared AtomicReference, so another thread can read it after the task has run.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class VariablesTask extends NamedRunnable {
    final AllVariablesSupplier owner;
    final AtomicReference<Map<Long, Map<String, Object>>> result;

    VariablesTask(AllVariablesSupplier owner, AtomicReference<Map<Long, Map<String, Object>>> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        result.set(owner.session.getEnrollmentDetails());
    }
}
