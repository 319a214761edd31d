/*
 * Formatted log lines go into a BoundedQueue created with 100, and adding a line or registering a
 * sink both call refresh, which drains the queue into the current sink. Lines logged before any
 * sink exists stay queued until registration. A thread-local guard stops refresh from re-entering
 * on the same thread, so a sink that itself logs does not recurse; its lines wait for the next
 * refresh.
 */
package com.apptimize;

import java.util.function.Consumer;

// Keeps the latest SDK log lines and streams them to the editor connection once one is registered.
final class LogForwarder {
    private static final BoundedQueue<String> lines = new BoundedQueue<String>(100);
    private static final ThreadLocal<Boolean> sending = new ThreadLocal<Boolean>();
    /**
     * volatile makes a sink set on one thread visible to refresh on other threads.
     */
    private static volatile Consumer<String> sink;

    private LogForwarder() {
    }

    static void register(Consumer<String> logSink) {
        sink = logSink;
        refresh();
    }

    static void addLog(String levelTag, String tag, String msg, Throwable tr) {
        // The line joins level tag, tag and message with spaces, and appends the stack trace only
        // when a throwable is given.
        lines.add(levelTag + " " + tag + " " + msg + (tr == null ? "" : " " + ApptimizeLogger.getStackTraceString(tr)));
        refresh();
    }

    static void refresh() {
        // The sink is read once into a local, so a concurrent register cannot swap it partway
        // through a drain.
        Consumer<String> router = sink;
        if (router == null || Boolean.TRUE.equals(sending.get())) {
            return;
        }
        sending.set(Boolean.TRUE);
        try {
            for (String line : lines.drain()) {
                router.accept(line);
            }
        } finally {
            // Resetting in finally keeps an exception from the sink from leaving this thread's
            // guard set, which would otherwise block every later refresh on it.
            sending.set(Boolean.FALSE);
        }
    }
}
