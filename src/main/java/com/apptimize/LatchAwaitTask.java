/*
 * Waits briefly on a waiter's latch, then detaches it from the waiter.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchAwaitTask extends NamedRunnable {

    final ConnectionWaiter waiter;
    final CountDownLatch latch;

    LatchAwaitTask(ConnectionWaiter waiter, CountDownLatch latch) {
        this.waiter = waiter;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            ConnectionWaiter.prepare(waiter);
            // Gives up after one second; either way the reference is then cleared only if it still
            // holds this latch, so a newer latch survives.
            latch.await(1, TimeUnit.SECONDS);
            // clears latch
            ConnectionWaiter.getLatchRef(waiter).compareAndSet(latch, null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
