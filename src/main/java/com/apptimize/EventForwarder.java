/*
 * Passes experiment accesses, by id or by name, to the runtime's reporter; a null id is ignored,
 * while names are passed unchecked.
 */
package com.apptimize;

public class EventForwarder {
    final ApptimizeRuntime runtime;

    public EventForwarder(ApptimizeRuntime runtime) {
        this.runtime = runtime;
    }

    public void forward(Long experimentId) {
        if (null == experimentId)
            return;

        runtime.reporter.recordAccess(experimentId);
    }

    public void forward(String experimentName) {
        runtime.reporter.recordAccess(experimentName);
    }
}
