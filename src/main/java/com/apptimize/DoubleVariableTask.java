/*
 * Looks up a double variable's current value in the owner's session and publishes it through an
 * AtomicReference, so another thread can read it after the task has run.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class DoubleVariableTask extends NamedRunnable {
    final DoubleVariableSupplier owner;
    final AtomicReference<Double> result;

    DoubleVariableTask(DoubleVariableSupplier owner, AtomicReference<Double> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeVar<Double> var = new ApptimizeVar<Double>(owner.varName, Double.class.getSimpleName(), owner.defaultValue, null);
        result.set(owner.session.getVariableValue(var));
    }
}
