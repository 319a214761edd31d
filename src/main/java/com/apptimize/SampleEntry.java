package com.apptimize;

class SampleEntry {
    final long time;
    final boolean failed;

    SampleEntry(long time, boolean failed) {
        this.time = time;
        this.failed = failed;
    }
}
