/*
 * Holds a customer user id and hands a SetUserIdRunnable built from this task to
 * TaskDispatcher.dispatch.
 */
package com.apptimize;

final class SetUserIdTask extends NamedRunnable {
  final String customerUserId;

  SetUserIdTask(String customerUserId) {
    this.customerUserId = customerUserId;
  }

  @Override
  public void run() {
    TaskDispatcher.dispatch(new SetUserIdRunnable(this));
  }
}
