/*
 * Produces an ApptimizeVar by running an ApptimizeVarLookupTask synchronously through
 * TaskDispatcher. It returns whatever that task stored in the shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ApptimizeVariableSupplier extends ValueProvider<ApptimizeVar> {
  final ApptimizeVar apptimizeVar;

  ApptimizeVariableSupplier(ApptimizeVar apptimizeVar) {
    this.apptimizeVar = apptimizeVar;
  }

  @Override
  public ApptimizeVar provide() {
    // Starts empty, so provide returns null if the task stores nothing.
    final AtomicReference<ApptimizeVar> result = new AtomicReference<ApptimizeVar>();
    TaskDispatcher.runSync(new ApptimizeVarLookupTask(this, result));
    return result.get();
  }
}
