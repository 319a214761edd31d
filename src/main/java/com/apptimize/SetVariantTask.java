/*
 * Holds a boxed variant id and posts a SetVariantRunnable built from this task through
 * TaskDispatcher.post.
 */
package com.apptimize;

final class SetVariantTask extends NamedRunnable {
  final Long variantId;

  SetVariantTask(Long variantId) {
    this.variantId = variantId;
  }

  @Override
  public void run() {
    TaskDispatcher.post(new SetVariantRunnable(this));
  }
}
