package com.apptimize;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

class ApptimizeVarLookupTask extends NamedRunnable {
    final ApptimizeVariableSupplier this$0;
    final AtomicReference<ApptimizeVar> rv;

    ApptimizeVarLookupTask(ApptimizeVariableSupplier this$0, AtomicReference<ApptimizeVar> rv) {
        this.this$0 = this$0;
        this.rv = rv;
    }

    @Override
    public void run() {
        ApptimizeVar declared = this$0.apptimizeVar;
        List<ApptimizeVar> existing = ApptimizeVar.getAll().get(ApptimizeVar.getName(declared));
        if (existing != null) {
            for (ApptimizeVar var : existing) {
                if (ApptimizeVar.getType(var).equals(ApptimizeVar.getType(declared))) {
                    rv.set(var);
                    return;
                }
            }
        }
        ApptimizeVar.register(declared);
        rv.set(declared);
    }
}
