/*
 * Bundles init options, an exception and a start time; run executes a MetadataWaitTask for it
 * synchronously on the calling thread.
 */
package com.apptimize;

class ApptimizeInit extends NamedRunnable {
    final ApptimizeOptions options;
    final Exception reason;
    final long start;

    ApptimizeInit(ApptimizeOptions options, Exception reason, long start) {
        this.options = options;
        this.reason = reason;
        this.start = start;
    }

    @Override
    public void run() {
        new MetadataWaitTask(this, this.start).run();
    }
}
