package com.apptimize;

public class EventForwarder {
    final SdkRuntime runtime;

    public EventForwarder(SdkRuntime runtime) {
        this.runtime = runtime;
    }

    public void removeId(Long experimentId) {
        if (null == experimentId)
            return;

        runtime.reporter.removeId(experimentId);
    }

    public void removeKey(String experimentName) {
        runtime.reporter.removeKey(experimentName);
    }
}
