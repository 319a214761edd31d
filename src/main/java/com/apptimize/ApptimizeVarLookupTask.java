/*
 * Resolves a declared variable to one shared instance. The first registered var with the same name
 * and type tag is returned; if there is none, the declared var is registered and returned. The
 * answer is passed back through the shared AtomicReference.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

class ApptimizeVarLookupTask extends NamedRunnable {
    final ApptimizeVariableSupplier owner;
    final AtomicReference<ApptimizeVar> result;

    ApptimizeVarLookupTask(ApptimizeVariableSupplier owner, AtomicReference<ApptimizeVar> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeVar declared = owner.apptimizeVar;
        List<ApptimizeVar> existing = ApptimizeVar.getAll().get(ApptimizeVar.getName(declared));
        if (existing != null) {
            for (ApptimizeVar var : existing) {
                // Matching uses the type tag string only, so createInteger("x", 1) followed by
                // createInteger("x", 2) yields the first var, whose default is 1.
                if (ApptimizeVar.getType(var).equals(ApptimizeVar.getType(declared))) {
                    result.set(var);
                    return;
                }
            }
        }
        ApptimizeVar.register(declared);
        result.set(declared);
    }
}
