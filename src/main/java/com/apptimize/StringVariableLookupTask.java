/*
 * Builds a string variable from the owner's name and default, looks up its value through the
 * owner's session, and stores the result in the shared AtomicReference so whoever scheduled the
 * task can read it once run completes.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringVariableLookupTask extends NamedRunnable {
    final StringVariableSupplier owner;
    final AtomicReference<String> variable;

    StringVariableLookupTask(StringVariableSupplier owner, AtomicReference<String> variable) {
        this.owner = owner;
        this.variable = variable;
    }

    @Override
    public void run() {
        ApptimizeVar<String> var = new ApptimizeVar<String>(owner.varName, String.class.getSimpleName(), owner.defaultValue, null);
        variable.set(owner.session.getVariableValue(var));
    }
}
