/*
 * Counts down a latch while holding the waiter's lock, so the release cannot interleave with other
 * code synchronized on that lock.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class CountdownLatchTask extends NamedRunnable {

    final ConnectionWaiter waiter;
    final CountDownLatch latch;

    CountdownLatchTask(ConnectionWaiter waiter, CountDownLatch latch) {
        this.waiter = waiter;
        this.latch = latch;
    }

    @Override
    public void run() {
        synchronized (ConnectionWaiter.getLock(waiter)) {
            latch.countDown();
        }
    }
}
