package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ApptimizeVariableSupplier extends LazyValue<ApptimizeVar> {
  final ApptimizeVar apptimizeVar;

  ApptimizeVariableSupplier(ApptimizeVar apptimizeVar) {
    this.apptimizeVar = apptimizeVar;
  }

  @Override
  public ApptimizeVar getValue() {
    final AtomicReference<ApptimizeVar> rv = new AtomicReference<ApptimizeVar>();
    TaskDispatcher.runSync(new ApptimizeVarLookupTask(this, rv));
    return rv.get();
  }
}
