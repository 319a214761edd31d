package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableSupplier extends ValueProvider<Double> {
    final double defaultValue;
    final String varName;
    final ApptimizeOptions options;

    DoubleVariableSupplier(double defaultValue, String varName, ApptimizeOptions options) {
        super();
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Double provide() {
        final AtomicReference<Double> result = new AtomicReference<Double>(Double.valueOf(defaultValue));
        final DoubleVariableTask task = new DoubleVariableTask(this, result);

        TaskDispatcher.runBlocking(task);
        return result.get();
    }
}
