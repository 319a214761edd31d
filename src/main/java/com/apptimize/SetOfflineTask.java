/*
 * Holds the requested offline flag and dispatches an OfflineModeTask that applies it through
 * TaskDispatcher.
 */
package com.apptimize;

final class SetOfflineTask extends NamedRunnable {
  final boolean offline;

  SetOfflineTask(boolean offline) {
    this.offline = offline;
  }

  @Override
  public void run() {
    TaskDispatcher.dispatch(new OfflineModeTask(this));
  }
}
