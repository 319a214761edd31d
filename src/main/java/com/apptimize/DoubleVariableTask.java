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
        ApptimizeVar<Double> var = ApptimizeVar.createDouble(this$0.varName, this$0.defaultValue);
        result.set(this$0.session.getVariableValue(var));
    }
}
