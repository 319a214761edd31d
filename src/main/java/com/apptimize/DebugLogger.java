/*
 * Holds process-wide debug hooks and counters as static fields, plus per-instance writers, and
 * forwards log calls to Tracker.
 */
package com.apptimize;

import java.io.Writer;

// Debug instrumentation of the SDK: the hooks stay null unless a debug build installs them.
final class DebugLogger {
    static final String TAG = DebugLogger.class.getSimpleName();
    static int slotCount;
    static int maxPartiallyReportableExperiments;
    static TaskMonitor monitor;
    static TaskListener listener;
    static DebugLogger sink;

    Writer writer;
    Writer errorWriter;
    boolean flushing;

    interface TaskMonitor {
        void begin(Object task);

        void end();
    }

    interface TaskListener {
        void traceStart(NamedRunnable task);

        void traceRunStart(NamedRunnable task);

        void traceEnd();
    }

    /**
     * Returns only the simple class name of the task; a null task throws NullPointerException.
     */
    static String describe(Object task) {
        return task.getClass().getSimpleName();
    }

    /**
     * Both overloads delegate to Tracker, one for plain messages and one for keyed numeric values.
     */
    static void log(String message) {
        Tracker.logMessage(message);
    }

    static void log(String key, Long value) {
        Tracker.logValue(key, value);
    }
}
