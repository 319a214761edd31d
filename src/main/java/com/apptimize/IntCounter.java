package com.apptimize;

class IntCounter {
    int count = 0;

    private IntCounter() {
    }

    IntCounter(Marker marker) {
        this();
    }

    static int _access$100(IntCounter counter) {
        return counter.count;
    }

    static int _access$102(IntCounter counter, int count) {
        counter.count = count;
        return count;
    }
}
