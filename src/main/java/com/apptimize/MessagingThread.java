/*
 * Lazily creates one process-wide HandlerThread, started as soon as it is built, and exposes its
 * Looper for handlers.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

class MessagingThread {
    private static MessagingThread instance;

    private final HandlerThread thread;

    private MessagingThread() {
        thread = new HandlerThread(MessagingThread.class.getSimpleName());
        thread.start();
    }

    /**
     * Synchronized so that concurrent first callers cannot create and start two threads.
     */
    static synchronized MessagingThread getInstance() {
        if (instance == null) {
            instance = new MessagingThread();
        }
        return instance;
    }

    /**
     * The thread was started in the constructor, so HandlerThread.getLooper waits until the looper
     * is ready rather than returning null.
     */
    Looper getLooper() {
        return thread.getLooper();
    }
}
