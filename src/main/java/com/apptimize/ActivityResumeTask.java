package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends NamedRunnable {

    final ActivityTracker2 tracker;
    final ActivityCallbackDispatcher dispatcher;
    final Activity activity;

    ActivityResumeTask(ActivityTracker2 tracker, ActivityCallbackDispatcher dispatcher, Activity activity) {
        this.tracker = tracker;
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void run() {
        dispatcher.onActivityCreated(activity, null);
        dispatcher.onActivityResumed(activity);
    }
}
