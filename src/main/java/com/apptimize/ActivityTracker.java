package com.apptimize;

import android.app.Activity;

class ActivityTracker implements ActivityListener2 {

    private final ActivityHost host;

    private ActivityTracker(final ActivityHost host) {
        this.host = host;
    }

    @Override
    public void onActivityCreated(final Activity activity) {}
    @Override
    public void onActivityResumed(final Activity activity) {
        ActivityHost.cleanupActivity(host, activity);
    }
    @Override
    public void onActivityPaused(final Activity activity) {}
    @Override
    public void onActivityStarted(final Activity activity) {
        ActivityHost.reportActivity(host, activity);
        ActivityHost.cleanupActivity(host, activity);
    }
    @Override
    public void onActivityStopped(final Activity activity) {
        host.stopTracking(activity);
    }
    @Override
    public void onActivityPostStarted(final Activity activity) {
        onActivityStarted(activity);
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        final boolean backgrounded;
        synchronized (host) {
            if (!host.activeActivities.contains(activity)) return;
            host.activeActivities.remove(activity);
            backgrounded = host.activeActivities.isEmpty();
        }
        if (backgrounded) {
            ActivityHost.updateForeground(host, !host.hasForegroundActivity());
        }
    }
}
