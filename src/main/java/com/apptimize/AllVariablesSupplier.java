/*
 * Fetches a map from long keys to name/value maps by running a VariablesTask synchronously through
 * TaskDispatcher and returning whatever the task stored in the shared reference.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class AllVariablesSupplier extends ValueProvider<Map<Long, Map<String, Object>>> {
    final ApptimizeCore session;

    AllVariablesSupplier(ApptimizeCore session) {
        super();
        this.session = session;
    }

    @Override
    public Map<Long, Map<String, Object>> provide() {
        // Starts at null, so if the task never stores a map, provide() returns null rather than an
        // empty map.
        final AtomicReference<Map<Long, Map<String, Object>>> result = new AtomicReference<Map<Long, Map<String, Object>>>(null);
        final VariablesTask task = new VariablesTask(this, result);

        TaskDispatcher.runSync(task);
        return result.get();
    }
}
