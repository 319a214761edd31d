package com.apptimize;

final class SetVariantTask extends NamedRunnable {
  final Long val$variantId;

  SetVariantTask(Long l) {
    this.val$variantId = l;
  }

  @Override
  public void run() {
    TaskDispatcher.post(new SetVariantRunnable(this));
  }
}
