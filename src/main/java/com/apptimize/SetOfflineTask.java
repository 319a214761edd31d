package com.apptimize;

final class SetOfflineTask extends NamedRunnable {
  final boolean val$offline;

  SetOfflineTask(boolean z) {
    this.val$offline = z;
  }

  @Override
  public void run() {
    TaskDispatcher.dispatch(new OfflineModeTask(this));
  }
}
