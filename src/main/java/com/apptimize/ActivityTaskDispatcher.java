/*
 * Coordinates work that depends on the current Activity, using a Handler bound to the main looper.
 * Tasks wait in an ActivityQueue that also holds the current Activity. Each enqueue, Activity
 * change or reset posts an ActivityCheckTask carrying the Activity current at that moment.
 * runPending drains the queue for a given Activity. The assert methods enforce the main-thread and
 * current-Activity preconditions by throwing IllegalStateException.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

class ActivityTaskDispatcher {
    static final String LOG_TAG = ActivityTaskDispatcher.class.getSimpleName();
    private final Handler handler;
    private final ActivityQueue queue;

    ActivityTaskDispatcher() {
        this.handler = new Handler(Looper.getMainLooper());
        this.queue = new ActivityQueue(this, null);
    }

    void runPending(Activity activity) {
        ActivityTask task;
        // Keeps dequeuing until the queue has no task for this Activity. Each task is wrapped and
        // run through Invoker under this class's log tag.
        while ((task = queue.dequeue(activity)) != null) {
            Invoker.invoke(LOG_TAG, new ActivityTaskRunnable(this, task, activity));
        }
    }

    void assertThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(LOG_TAG);
        }
    }

    void assertActivity(Activity activity) {
        if (activity != queue.getActivity()) {
            throw new IllegalStateException(LOG_TAG);
        }
    }

    Activity getCurrentActivity() {
        return queue.getActivity();
    }

    void setCurrentActivity(Activity activity) {
        queue.setActivity(activity);
        // A check task is posted even when the same Activity is set again, and it carries the
        // newly set Activity.
        handler.post(new ActivityCheckTask(this, activity));
    }

    void releaseActivity(Activity activity) {
        queue.clearActivity(activity);
    }

    void execute(ActivityTask task) {
        queue.enqueue(task);
        handler.post(new ActivityCheckTask(this, queue.getActivity()));
    }

    void post(NamedRunnable runnable) {
        handler.post(new DispatchTask(this, runnable));
    }

    void postToView(View view, NamedRunnable runnable) {
        view.post(new DispatchTask(this, runnable));
    }

    void runDeferred(NamedRunnable runnable) {
        // Runs the runnable inline instead of posting it, so it is valid only on the main thread.
        // On any other thread it throws before running anything.
        assertThread();
        runnable.run();
    }

    void reset() {
        // Drops every pending check and dispatch callback on the handler, then posts a fresh check
        // for the current Activity so queued tasks are checked again.
        handler.removeCallbacksAndMessages(null);
        handler.post(new ActivityCheckTask(this, queue.getActivity()));
    }
}
