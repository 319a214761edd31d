/*
 * Holds a first-in-first-out queue of pending ActivityTasks and the activity set most recently,
 * and hands tasks only to that activity. Every method locks the instance, so threads can call
 * setActivity, clearActivity, enqueue and dequeue at the same time.
 */
package com.apptimize;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

class ActivityQueue {
    private Activity currentActivity;
    final ActivityTaskDispatcher dispatcher;
    private final Queue<ActivityTask> pending;

    ActivityQueue(ActivityTaskDispatcher activityTaskDispatcher, DispatchTask dispatchTask) {
        this(activityTaskDispatcher);
    }

    private ActivityQueue(ActivityTaskDispatcher activityTaskDispatcher) {
        this.dispatcher = activityTaskDispatcher;
        this.pending = new LinkedList<>();
    }

    public synchronized void setActivity(Activity activity) {
        this.currentActivity = activity;
    }

    /**
     * Compares by identity and clears only on a match, so a late clear from an activity that
     * setActivity already replaced leaves the newer activity in place.
     */
    public synchronized void clearActivity(Activity activity) {
        if (activity == this.currentActivity) {
            this.currentActivity = null;
        }
    }

    public synchronized void enqueue(ActivityTask activityTask) {
        this.pending.add(activityTask);
    }

    /**
     * Returns null when the caller is not the current activity or the queue is empty; otherwise
     * removes and returns the oldest task.
     */
    public synchronized ActivityTask dequeue(Activity activity) {
        if (activity == this.currentActivity && !this.pending.isEmpty()) {
            return this.pending.remove();
        }
        return null;
    }

    public synchronized Activity getActivity() {
        return this.currentActivity;
    }
}
