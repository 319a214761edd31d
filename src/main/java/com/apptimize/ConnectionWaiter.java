/*
 * Coordinates sending tracked entries through a service client. Entries are added to stores under
 * one lock and flushed together, and callers can wait on an optional latch before going ahead.
 * Static helpers work on an instance's state and hand its lock and latch reference to other code.
 * Submitted entries are marked on the EventTracker.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

class ConnectionWaiter {
    final ServiceClient serviceClient;
    final RequestSender sender;
    private final EventTracker tracker;
    private final Object lock = new Object();
    private final AtomicReference<CountDownLatch> latchRef = new AtomicReference<>();
    /**
     * Holds one element per added entry, so a store that receives several entries appears more
     * than once.
     */
    private final List<FlushingStore> unflushed = new ArrayList<>();

    ConnectionWaiter(ServiceClient serviceClient, RequestSender sender, EventTracker tracker) {
        this.serviceClient = serviceClient;
        this.sender = sender;
        this.tracker = tracker;
    }

    static void ensureConnected(ConnectionWaiter waiter) {
        // With no latch set, the call returns at once without waiting.
        CountDownLatch latch = waiter.latchRef.get();
        if (latch != null) {
            new LatchAwaitTask(waiter, latch).run();
        }
    }

    static void prepare(ConnectionWaiter waiter) {
        waiter.serviceClient.bind();
    }

    static void addEntry(ConnectionWaiter waiter, EntryBuilder entry, FlushingStore store) {
        // Adding the entry and recording its store under the same lock as flushPending keeps an
        // entry from landing between a flush and the clearing of this list.
        synchronized (waiter.lock) {
            store.add(entry);
            waiter.unflushed.add(store);
        }
    }

    static void flushPending(ConnectionWaiter waiter) {
        synchronized (waiter.lock) {
            for (FlushingStore store : waiter.unflushed) {
                store.flush();
            }
            // Cleared while the lock is still held, so stores added after this flush wait for the
            // next one.
            waiter.unflushed.clear();
        }
    }

    static void storeUserId(ConnectionWaiter waiter, String userId) {
        waiter.tracker.setUserId(userId);
    }

    /**
     * Exposes the shared latch reference, so other code can set the latch that ensureConnected
     * waits on.
     */
    static AtomicReference<CountDownLatch> getLatchRef(ConnectionWaiter waiter) {
        return waiter.latchRef;
    }

    static Object getLock(ConnectionWaiter waiter) {
        return waiter.lock;
    }

    @SuppressWarnings("unchecked")
    void sendEntries(List entries, HttpURLConnection connection) {
        // The raw list is passed through unchecked to the tracker together with the connection.
        tracker.markSubmitted(entries, connection);
    }
}
