package com.apptimize;

public class DepthCounter {

    private ThreadLocal<IntCounter> counter = new CounterLocal(this);

    public void increment() {
        ++((IntCounter)this.counter.get()).count;
    }

    public void decrement() {
        --((IntCounter)this.counter.get()).count;
    }

    public int getCount() {
        return ((IntCounter)this.counter.get()).count;
    }

}
