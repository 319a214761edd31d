package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringVariableLookupTask extends NamedRunnable {
    final StringVariableSupplier this$0;
    final AtomicReference<String> variable;

    StringVariableLookupTask(StringVariableSupplier this$0, AtomicReference<String> variable) {
        this.this$0 = this$0;
        this.variable = variable;
    }

    @Override
    public void run() {
        ApptimizeVar<String> var = new ApptimizeVar<String>(this$0.varName, String.class.getSimpleName(), this$0.defaultValue, null);
        variable.set(this$0.session.getVariableValue(var));
    }
}
