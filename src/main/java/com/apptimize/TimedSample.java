/*
 * Mutable record of a named timed sample: a timestamp, count and failure counters that start at
 * zero, and a slot array sized from DebugLogger.slotCount at construction.
 */
package com.apptimize;

class TimedSample {
    final DebugLogger logger;
    String name;
    long timestamp;
    int count;
    int failures;
    SampleEntry[] slots;

    TimedSample(DebugLogger logger, long timestamp, String name) {
        this.logger = logger;
        this.count = 0;
        this.failures = 0;
        this.slots = new SampleEntry[DebugLogger.slotCount];
        this.timestamp = timestamp;
        this.name = name;
    }

    /**
     * Prints timestamp, count and failures separated by spaces, for example "1000 3 1".
     */
    @Override
    public String toString() {
        return "" + timestamp + " " + count + " " + failures;
    }
}
