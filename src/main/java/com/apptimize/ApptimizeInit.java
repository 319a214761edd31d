package com.apptimize;

class ApptimizeInit extends NamedRunnable {
    final ApptimizeOptions val$options;
    final Exception val$reason;
    final long start;

    ApptimizeInit(ApptimizeOptions options, Exception reason, long start) {
        this.val$options = options;
        this.val$reason = reason;
        this.start = start;
    }

    @Override
    public void run() {
        new MetadataWaitTask(this, this.start).run();
    }
}
