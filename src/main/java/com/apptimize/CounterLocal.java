package com.apptimize;

class CounterLocal extends ThreadLocal<IntCounter> {
    final DepthCounter outer;

    CounterLocal(DepthCounter outer) {
        this.outer = outer;
    }

    @Override
    protected IntCounter initialValue() {
        return new IntCounter((Marker) null);
    }
}
