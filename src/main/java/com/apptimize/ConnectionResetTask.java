/*
 * Makes sure the ConnectionWaiter is connected first and only then flushes its pending work, so
 * the flush runs after the connection step.
 */
package com.apptimize;

class ConnectionResetTask extends NamedRunnable {
    final ConnectionWaiter owner;

    ConnectionResetTask(ConnectionWaiter  owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ConnectionWaiter.ensureConnected(owner);
        ConnectionWaiter.flushPending(owner);
    }
}
