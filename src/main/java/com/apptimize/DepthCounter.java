/*
 * Keeps a separate integer count for each thread in a ThreadLocal, so increment and decrement on
 * one thread never change what getCount returns on another.
 */
package com.apptimize;

public class DepthCounter {

    private ThreadLocal<IntCounter> counter = new CounterLocal(this);

    public void increment() {
        ++this.counter.get().count;
    }

    public void decrement() {
        --this.counter.get().count;
    }

    public int getCount() {
        return this.counter.get().count;
    }

}
