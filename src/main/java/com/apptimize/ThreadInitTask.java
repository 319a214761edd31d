/*
 * Runs on a dispatcher thread: it records that thread's id and running state on the owning
 * TaskDispatcher, releases the latch, then enters drainLoop.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadInitTask extends NamedRunnable {
  final CountDownLatch threadConditionLatch;
  final TaskDispatcher owner;

  ThreadInitTask(TaskDispatcher taskDispatcher, CountDownLatch countDownLatch) {
    this.owner = taskDispatcher;
    this.threadConditionLatch = countDownLatch;
  }

  @Override
  public void run() {
    this.owner.activeId = Thread.currentThread().getId();
    this.owner.running = true;

    // Counted down only after activeId and running are set, so a thread waiting on the latch sees
    // both assigned.
    this.threadConditionLatch.countDown();
    this.owner.drainLoop();
  }
}
