package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class VariablesTask extends NamedRunnable {
    final AllVariablesSupplier this$0;
    final AtomicReference<Map<Long, Map<String, Object>>> result;

    VariablesTask(AllVariablesSupplier this$0, AtomicReference<Map<Long, Map<String, Object>>> result) {
        this.this$0 = this$0;
        this.result = result;
    }

    @Override
    public void run() {
        result.set(this$0.session.getHistory());
    }
}
