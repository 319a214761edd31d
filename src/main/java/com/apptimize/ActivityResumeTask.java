/*
 * Replays an activity's startup to a dispatcher when run, reporting creation and then resumption
 * for the activity captured at construction.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends NamedRunnable {

    final ActivityLifecycleMonitor tracker;
    final ActivityCallbackDispatcher dispatcher;
    final Activity activity;

    ActivityResumeTask(ActivityLifecycleMonitor tracker, ActivityCallbackDispatcher dispatcher, Activity activity) {
        this.tracker = tracker;
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Null is passed as the saved state bundle.
        dispatcher.onActivityCreated(activity, null);
        dispatcher.onActivityResumed(activity);
    }
}
