/*
 * Passes a BackgroundStartRunnable, built from this task and its BackgroundStarter owner, to
 * Invoker.invoke with BackgroundStarter.handler.
 */
package com.apptimize;

class BackgroundStartTask extends NamedRunnable {
  final BackgroundStarter owner;

  BackgroundStartTask(BackgroundStarter starter) {
    this.owner = starter;
  }

  @Override
  public void run() {
    Invoker.invoke(BackgroundStarter.handler, new BackgroundStartRunnable(this));
  }
}
