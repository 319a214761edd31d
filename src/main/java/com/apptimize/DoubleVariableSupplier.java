/*
 * Reads a named double variable by running a DoubleVariableTask synchronously through
 * TaskDispatcher and returning the value the task left in the shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableSupplier extends ValueProvider<Double> {
    final double defaultValue;
    final String varName;
    final ApptimizeCore session;

    DoubleVariableSupplier(double defaultValue, String varName, ApptimizeCore session) {
        super();
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.session = session;
    }

    @Override
    public Double provide() {
        // Seeded with the default, so if the task stores nothing the caller gets defaultValue
        // back; a default of 1.5 returns 1.5.
        final AtomicReference<Double> result = new AtomicReference<Double>(Double.valueOf(defaultValue));
        final DoubleVariableTask task = new DoubleVariableTask(this, result);

        TaskDispatcher.runSync(task);
        return result.get();
    }
}
