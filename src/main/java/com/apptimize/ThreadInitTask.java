package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadInitTask extends NamedRunnable {
  final CountDownLatch val$threadConditionLatch;
  final TaskDispatcher this$0;

  ThreadInitTask(TaskDispatcher taskDispatcher, CountDownLatch countDownLatch) {
    this.this$0 = taskDispatcher;
    this.val$threadConditionLatch = countDownLatch;
  }

  @Override
  public void run() {
    this.this$0.activeId = Thread.currentThread().getId();
    this.this$0.running = true;

    this.val$threadConditionLatch.countDown();
    this.this$0.drainLoop();
  }
}
