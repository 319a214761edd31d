/*
 * Forwards activity lifecycle callbacks to a shared ActivityHost. Start, resume and
 * save-instance-state call the host's track and unsuppress hooks, and stop ends tracking. Destroy
 * removes the activity from the host's started set and schedules the background hook when that set
 * becomes empty.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTracker implements ActivityLifecycleListener {

    private final ActivityHost host;

    private ActivityTracker(final ActivityHost host) {
        this.host = host;
    }

    @Override
    public void onActivityCreated(final Activity activity) {}
    @Override
    public void onActivityResumed(final Activity activity) {
        ActivityHost.callUnsuppress(host, activity);
    }
    @Override
    public void onActivityPaused(final Activity activity) {}
    @Override
    public void onActivityStarted(final Activity activity) {
        ActivityHost.callTrackActivity(host, activity);
        ActivityHost.callUnsuppress(host, activity);
    }
    @Override
    public void onActivityStopped(final Activity activity) {
        host.stopTracking(activity);
    }
    @Override
    public void onActivitySaveInstanceState(final Activity activity) {
        // Saving instance state repeats the full start handling, so the track and unsuppress hooks
        // run again.
        onActivityStarted(activity);
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        final boolean backgrounded;
        // Holding the host's lock makes the membership test, the removal and the emptiness check
        // act on one consistent set. The background call runs only after the lock is released.
        synchronized (host) {
            // A destroy for an activity that is not in the started set returns early and never
            // schedules the background hook.
            if (!host.startedActivities.contains(activity)) return;
            host.startedActivities.remove(activity);
            backgrounded = host.startedActivities.isEmpty();
        }
        if (backgrounded) {
            ActivityHost.callScheduleBackground(host, !host.hasTestCaller());
        }
    }

    ActivityTracker(ActivityHost host, Object unused) {
        this(host);
    }
}
