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
        ApptimizeVar<String> var = ApptimizeVar.createString(this$0.varName, this$0.defaultValue);
        variable.set(this$0.session.getVariableValue(var));
    }
}
