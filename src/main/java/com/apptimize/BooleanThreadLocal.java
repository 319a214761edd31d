/*
 * Per-thread boolean flag that reads as false on each thread until that thread sets it.
 */
package com.apptimize;

class BooleanThreadLocal extends ThreadLocal<Boolean> {
    BooleanThreadLocal(ApptimizeContext config) {
        this.outer = config;
    }

    @Override
    protected Boolean initialValue() {
        return Boolean.FALSE;
    }

    final ApptimizeContext outer;
}
