package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class AllVariablesSupplier extends ValueProvider<Map<Long, Map<String, Object>>> {
    final ApptimizeOptions options;

    AllVariablesSupplier(ApptimizeOptions options) {
        super();
        this.options = options;
    }

    @Override
    public Map<Long, Map<String, Object>> provide() {
        final AtomicReference<Map<Long, Map<String, Object>>> result = new AtomicReference<Map<Long, Map<String, Object>>>(null);
        final VariablesTask task = new VariablesTask(this, result);

        TaskDispatcher.runBlocking(task);
        return result.get();
    }
}
