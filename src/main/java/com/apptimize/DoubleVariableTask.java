package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class DoubleVariableTask extends NamedRunnable {
    final DoubleVariableSupplier this$0;
    final AtomicReference<Double> result;

    DoubleVariableTask(DoubleVariableSupplier this$0, AtomicReference<Double> result) {
        this.this$0 = this$0;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeVar<Double> var = new ApptimizeVar<Double>(this$0.varName, Double.class.getSimpleName(), this$0.defaultValue, null);
        result.set(this$0.session.getVariableValue(var));
    }
}
