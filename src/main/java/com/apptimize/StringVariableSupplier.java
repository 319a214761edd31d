package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableSupplier extends LazyValue<String> {
  final String varName;
  final String defaultValue;
  final ApptimizeOptions options;

  StringVariableSupplier(String defaultValue, String varName, ApptimizeOptions options) {
    this.defaultValue = defaultValue;
    this.varName = varName;
    this.options = options;
  }

  @Override
  public String getValue() {
    final AtomicReference<String> variable = new AtomicReference<String>(defaultValue);
    TaskDispatcher.runSync(new StringVariableLookupTask(this, variable));
    return variable.get();
  }
}
