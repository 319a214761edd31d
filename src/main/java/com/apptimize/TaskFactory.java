/*
 * Hands out timing primitives. Repeating and one-shot tasks share BackgroundExecutors.scheduler,
 * now supplies wall-clock milliseconds for Clock, and post hands work to the main thread.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class TaskFactory implements Clock {
    public Timer createTimer() {
        return new Timer();
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public RepeatingTask createRepeatingTask(NamedRunnable task, Long startTime) {
        return new RepeatingTask(BackgroundExecutors.scheduler, task, startTime);
    }

    public OneShotTask createTask(NamedRunnable task) {
        return new OneShotTask(BackgroundExecutors.scheduler, task);
    }

    public static void post(NamedRunnable task) {
        // A new Handler bound to the main looper is made on each call, so the task runs on the
        // main thread whichever thread calls post.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void submitTask(ExecutorService executorService, NamedRunnable task) {
        executorService.submit(task);
    }
}
