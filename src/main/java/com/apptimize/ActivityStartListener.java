/*
 * Maps Activity lifecycle callbacks to the runtime. Start, resume and stop call onActivityStarted,
 * reportActivity and cleanupActivity, and the other four stages do nothing.
 */
package com.apptimize;

import android.app.Activity;

class ActivityStartListener implements ActivityLifecycleListener {
    final ApptimizeRuntime runtime;

    ActivityStartListener(ApptimizeRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        runtime.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        runtime.reportActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * Cleanup is tied to stop, not destroy, so it runs each time the Activity stops.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        runtime.cleanupActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
