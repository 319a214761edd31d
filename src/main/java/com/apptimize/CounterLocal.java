/*
 * Gives each thread its own IntCounter, created the first time that thread reads it.
 */
package com.apptimize;

class CounterLocal extends ThreadLocal<IntCounter> {
    CounterLocal(DepthCounter outer) {
    }

    @Override
    protected IntCounter initialValue() {
        return new IntCounter(null);
    }
}
