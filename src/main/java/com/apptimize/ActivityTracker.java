package com.apptimize;

import android.app.Activity;

class ActivityTracker implements ActivityListener2 {

    private final ActivityLifecycleTracker host;

    private ActivityTracker(final ActivityLifecycleTracker host) {
        this.host = host;
    }

    @Override
    public void onActivityCreated(final Activity activity) {}
    @Override
    public void onActivityResumed(final Activity activity) {
        ActivityLifecycleTracker.callUnsuppress(host, activity);
    }
    @Override
    public void onActivityPaused(final Activity activity) {}
    @Override
    public void onActivityStarted(final Activity activity) {
        ActivityLifecycleTracker.callTrackActivity(host, activity);
        ActivityLifecycleTracker.callUnsuppress(host, activity);
    }
    @Override
    public void onActivityStopped(final Activity activity) {
        host.onActivityStopped(activity);
    }
    @Override
    public void onActivitySaveInstanceState(final Activity activity) {
        onActivityStarted(activity);
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        final boolean backgrounded;
        synchronized (host) {
            if (!host.activities.contains(activity)) return;
            host.activities.remove(activity);
            backgrounded = host.activities.isEmpty();
        }
        if (backgrounded) {
            ActivityLifecycleTracker.callScheduleBackground(host, !host.hasTestCaller());
        }
    }

    ActivityTracker(ActivityLifecycleTracker host, Object unused) {
        this(host);
    }
}
