package com.apptimize;

class BooleanThreadLocal extends ThreadLocal<Boolean> {
    BooleanThreadLocal(Config config) {
        this.outer = config;
    }

    @Override
    protected Boolean initialValue() {
        return Boolean.FALSE;
    }

    final Config outer;
}
