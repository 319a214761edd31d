/*
 * Sends a batch of entries over the given HttpURLConnection through the ConnectionWaiter. It calls
 * ensureConnected first, so sendEntries always runs after the connection step.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends NamedRunnable {
    final ConnectionWaiter owner;
    final List postedEntries;
    final HttpURLConnection connection;

    PostEntriesTask(ConnectionWaiter  owner, List postedEntries, HttpURLConnection connection) {
        this.owner = owner;
        this.postedEntries = postedEntries;
        this.connection = connection;
    }

    @Override
    public void run() {
        ConnectionWaiter.ensureConnected(owner);

        owner.sendEntries(postedEntries, connection);
    }
}
