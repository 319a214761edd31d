/*
 * Activity lifecycle listener that acts only on resume and pause. When an activity resumes, it
 * tracks every object in the runtime's tracked set again against that activity and reports it.
 * When an activity pauses, it clears each object.
 */
package com.apptimize;

import android.app.Activity;

import java.util.ArrayList;

class ConfigListener implements ActivityLifecycleListener {
    final ApptimizeRuntime runtime;

    ConfigListener(ApptimizeRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Loops over a copy of the keys, so trackObject or reportObject can change the map without
        // breaking the iteration.
        for (Object item : new ArrayList<Object>(runtime.trackedObjects.keySet())) {
            runtime.trackObject(item, activity);
            runtime.reportObject(item);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The keys are copied first so that clearObject can change the map during the loop.
        for (Object item : new ArrayList<Object>(runtime.trackedObjects.keySet())) {
            runtime.clearObject(item);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
