package com.apptimize;

/**
 * Runs a task on the calling thread and logs any Exception it throws instead of passing it on.
 * Errors still propagate.
 */
final class Invoker {
    private Invoker() {
    }

    static void invoke(String tag, Runnable task) {
        executeNamed(tag, task, null);
    }

    static void executeNamed(String tag, Runnable task, String name) {
        try {
            task.run();
        } catch (Exception e) {
            // The log label is the given name when present, otherwise the task's toString.
            ApptimizeLogger.logErrorWithThrowable(tag, name != null ? name : String.valueOf(task), e);
        }
    }
}
