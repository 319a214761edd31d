package com.apptimize;

class BooleanThreadLocal extends ThreadLocal<Boolean> {
    BooleanThreadLocal(Context2 config) {
        this.outer = config;
    }

    @Override
    protected Boolean initialValue() {
        return Boolean.FALSE;
    }

    final Context2 outer;
}
