/*
 * Returns a string variable's value by running a StringVariableLookupTask synchronously through
 * TaskDispatcher. The shared reference is seeded with the default, so the default comes back
 * unless the task overwrites it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableSupplier extends ValueProvider<String> {
  final String varName;
  final String defaultValue;
  final ApptimizeCore session;

  /**
   * Takes the default before the name, the reverse of the field order.
   */
  StringVariableSupplier(String defaultValue, String varName, ApptimizeCore session) {
    this.defaultValue = defaultValue;
    this.varName = varName;
    this.session = session;
  }

  @Override
  public String provide() {
    final AtomicReference<String> variable = new AtomicReference<String>(defaultValue);
    TaskDispatcher.runSync(new StringVariableLookupTask(this, variable));
    return variable.get();
  }
}
