/*
 * Forwards each Android activity lifecycle callback to the listeners held by the shared
 * ActivityLifecycleMonitor, in that collection's iteration order. Every callback passes on only
 * the Activity, so the Bundle arguments of onActivityCreated and onActivitySaveInstanceState never
 * reach the listeners. Each loop reads FlowFlags.iterationGuard once before it starts. While that
 * value is zero every listener is notified; otherwise the loop stops after the first listener.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityCallbackDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Construction from outside the class goes through the two-argument constructor below, which
     * forwards only the monitor here.
     */
    private ActivityCallbackDispatcher(ActivityLifecycleMonitor tracker) {
        this.outer = tracker;
    }

    /**
     * The savedInstanceState bundle is not passed on; listeners get only the activity.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        int skipGuard = FlowFlags.iterationGuard;
        // The listeners collection is read at dispatch time, so a listener registered later is
        // reached by the next callback.
        for (ActivityLifecycleListener listener : outer.listeners) {
            listener.onActivityCreated(activity);
            if (skipGuard != 0)
                break;
        }
    }

    public void onActivityStarted(Activity activity) {
        int skipGuard = FlowFlags.iterationGuard;
        for (ActivityLifecycleListener listener : outer.listeners) {
            listener.onActivityStarted(activity);
            if (skipGuard != 0)
                break;
        }
    }

    public void onActivityResumed(Activity activity) {
        int skipGuard = FlowFlags.iterationGuard;
        for (ActivityLifecycleListener listener : outer.listeners) {
            listener.onActivityResumed(activity);
            if (skipGuard != 0)
                break;
        }
    }

    public void onActivityPaused(Activity activity) {
        int skipGuard = FlowFlags.iterationGuard;
        for (ActivityLifecycleListener listener : outer.listeners) {
            listener.onActivityPaused(activity);
            if (skipGuard != 0)
                break;
        }
    }

    public void onActivityStopped(Activity activity) {
        int skipGuard = FlowFlags.iterationGuard;
        for (ActivityLifecycleListener listener : outer.listeners) {
            listener.onActivityStopped(activity);
            if (skipGuard != 0)
                break;
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        int skipGuard = FlowFlags.iterationGuard;
        for (ActivityLifecycleListener listener : outer.listeners) {
            // The outState bundle is dropped, so a listener cannot write saved state through this
            // callback.
            listener.onActivitySaveInstanceState(activity);
            if (skipGuard != 0)
                break;
        }
    }

    public void onActivityDestroyed(Activity activity) {
        int skipGuard = FlowFlags.iterationGuard;
        for (ActivityLifecycleListener listener : outer.listeners) {
            listener.onActivityDestroyed(activity);
            if (skipGuard != 0)
                break;
        }
    }

    /**
     * Monitor whose listeners collection every callback walks.
     */
    final ActivityLifecycleMonitor outer;

    /**
     * Forwards only the monitor to the private constructor.
     */
    ActivityCallbackDispatcher(ActivityLifecycleMonitor tracker, ActivityResumeTask marker) {
        this(tracker);
    }
}
