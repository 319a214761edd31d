/*
 * Registers a dispatcher with the Application's Activity lifecycle callbacks and holds the
 * listeners that observe those events. If an Activity is already found during construction, an
 * ActivityResumeTask for it is posted to the main thread instead of being run inline.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ActivityLifecycleMonitor {
    /**
     * Copy-on-write, so adding a listener never disturbs an iteration that is already in progress.
     */
    final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<ActivityLifecycleListener>();
    private final ActivityCallbackDispatcher dispatcher;

    ActivityLifecycleMonitor(Application application, ClassLoader classLoader) {
        this.dispatcher = new ActivityCallbackDispatcher(this, null);
        application.registerActivityLifecycleCallbacks(this.dispatcher);
        Activity current = AppEnvironment.findActivity(application);
        if (current != null) {
            AppEnvironment.postToMainThread(new ActivityResumeTask(this, this.dispatcher, current));
        }
    }

    void addListener(ActivityLifecycleListener listener) {
        this.listeners.add(listener);
    }
}
