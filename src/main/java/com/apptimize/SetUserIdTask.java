package com.apptimize;

final class SetUserIdTask extends NamedRunnable {
  final String val$customerUserId;

  SetUserIdTask(String str) {
    this.val$customerUserId = str;
  }

  @Override
  public void run() {
    TaskDispatcher.dispatch(new SetUserIdRunnable(this));
  }
}
