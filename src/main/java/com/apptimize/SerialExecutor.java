/*
 * Runs tasks one at a time, in submission order, on top of any Executor. add queues a task and
 * submits a single drain loop when none is active. The loop pulls tasks through the synchronized
 * next until the queue is empty. runAndWait wraps a task in a FutureTask and blocks until that
 * task has run.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

class SerialExecutor {
    static final String LOG_TAG = SerialExecutor.class.getSimpleName();

    private final Executor executor;
    private final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
    /**
     * True from the moment a drain loop is submitted until that loop sees an empty queue; guarded
     * by this object's lock.
     */
    private boolean draining;

    SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    void execute(NamedRunnable task) {
        add(new ForwardTask(this, task));
    }

    void runAndWait(NamedRunnable task) {
        // FutureTask captures an exception from the task, and get reports it as
        // ExecutionException, which is logged below.
        FutureTask<Object> future = new FutureTask<Object>(new ForwardTask(this, task), null);
        add(future);
        try {
            // Calling this from a task already running on this executor would wait on itself,
            // because the queued task cannot start until the current one ends.
            future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the task stays queued and may still run
            // later.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            ApptimizeLogger.logErrorWithThrowable(LOG_TAG, task.getName(), e);
        }
    }

    private synchronized void add(Runnable task) {
        tasks.add(task);
        if (!draining) {
            draining = true;
            executor.execute(this::drain);
        }
    }

    private synchronized Runnable next() {
        Runnable task = tasks.poll();
        // Clearing draining in the same lock as the empty poll means a concurrent add either lands
        // before the poll or starts a new drain, so no task is left waiting.
        draining = task != null;
        return task;
    }

    private void drain() {
        for (Runnable task = next(); task != null; task = next()) {
            task.run();
        }
    }
}
