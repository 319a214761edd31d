/*
 * Wraps one int that starts at 0; setCount returns the value it stores, so the assignment can sit
 * inside an expression.
 */
package com.apptimize;

class IntCounter {
    int count = 0;

    private IntCounter() {
    }

    IntCounter(Marker marker) {
        this();
    }

    static int getCount(IntCounter counter) {
        return counter.count;
    }

    static int setCount(IntCounter counter, int count) {
        counter.count = count;
        return count;
    }
}
