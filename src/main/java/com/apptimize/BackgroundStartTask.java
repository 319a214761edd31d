package com.apptimize;

class BackgroundStartTask extends NamedRunnable {
  final BackgroundStarter this$0;

  BackgroundStartTask(BackgroundStarter starter) {
    this.this$0 = starter;
  }

  @Override
  public void run() {
    Invoker.invoke(BackgroundStarter.handler, new BackgroundStartRunnable(this));
  }
}
