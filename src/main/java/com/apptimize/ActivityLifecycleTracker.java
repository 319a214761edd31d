/*
 * Tracks the set of live activities and turns its changes into a three-state machine whose
 * transitions are reported to listeners. The tracker starts in FOREGROUND. When the set goes from
 * empty to holding one activity, the state becomes BACKGROUND and listeners get onResumed. When
 * the last activity is removed, the state becomes PENDING and a one-shot task built from
 * ForegroundTask is scheduled. onForeground then turns PENDING into FOREGROUND and calls each
 * listener's onForeground. State changes happen under the object lock, and listeners are called
 * after it is released. Each listener is wrapped in a ListenerWrapper together with the shared
 * SessionCache.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements LifecycleCallbacks {
    /**
     * The set is weakly keyed, so a garbage-collected activity drops out without being retained
     * here.
     */
    private Set<Activity> activities;
    /**
     * A CopyOnWriteArrayList lets addListener run while a notification loop iterates; the loop
     * sees a snapshot.
     */
    private List<ListenerWrapper> listeners;
    private final SessionCache dispatcher;
    private OneShotTask stopTimer;
    private TrackerState state;
    private static final String TAG;
    private static final String[] strings;

    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
        TAG = ActivityLifecycleTracker.class.getSimpleName();
    }

    // Each character is XORed with a five-value key that repeats by position.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public ActivityLifecycleTracker(ActivityLifecycleMonitor activityCallbacks, ApptimizeContext config, SessionCache dispatcher) {
        int count = FlowFlags.count;
        this.listeners = new CopyOnWriteArrayList();
        this.activities = Collections.newSetFromMap(new WeakHashMap());
        this.stopTimer = config.getTaskFactory().createTask(new ForegroundTask(this));
        this.state = TrackerState.FOREGROUND;
        this.dispatcher = dispatcher;
        if (activityCallbacks != null) {
            activityCallbacks.addListener(new ActivityLifecycleAdapter(this, null));
        }
        if (NamedRunnable.finishedCount != 0) {
            count++;
            FlowFlags.count = count;
        }
    }

    @Override // com.apptimize.LifecycleCallbacks
    public void addListener(ActivityListener listener) {
        this.listeners.add(new ListenerWrapper(this.dispatcher, listener));
    }

    @Override // com.apptimize.LifecycleCallbacks
    public synchronized boolean isForeground() {
        return this.state == TrackerState.FOREGROUND;
    }

    final void onForeground() {
        int count = FlowFlags.count;
        boolean changed = false;
        synchronized (this) {
            // Only PENDING moves to FOREGROUND; in any other state the call changes nothing and
            // notifies nobody.
            if (this.state == TrackerState.PENDING) {
                this.state = TrackerState.FOREGROUND;
                changed = true;
                if (count != 0) {
                    changed = false;
                }
            }
        }
        if (!changed) {
            return;
        }
        for (ActivityListener activityListener : this.listeners) {
            activityListener.onForeground();
            if (count != 0) {
                return;
            }
        }
    }

    /**
     * A stop while the state is already PENDING or FOREGROUND only logs a warning. From BACKGROUND
     * the state becomes PENDING and stopTimer is scheduled with a delay of 600.
     */
    private synchronized void beginBackgroundTimer() {
        if (this.state == TrackerState.PENDING || this.state == TrackerState.FOREGROUND) {
            ApptimizeLogger.logWarning(TAG, strings[0]);
        } else {
            this.state = TrackerState.PENDING;
            this.stopTimer.schedule(600L);
        }
    }

    private void notifyActivityResumed(Activity activity) {
        int count = FlowFlags.count;
        boolean changed = false;
        synchronized (this) {
            switch (this.state) {
                case BACKGROUND:
                    ApptimizeLogger.logWarning(TAG, strings[1]);
                    if (count != 0) {
                        this.state = TrackerState.BACKGROUND;
                        changed = true;
                    }
                    break;
                // Example: the last activity stops, giving PENDING, and another is tracked before
                // the timer fires. The state goes back to BACKGROUND without notifying, so
                // listeners see neither onForeground nor a second onResumed.
                case PENDING:
                    // The pending timer finds the state changed and does nothing
                    this.state = TrackerState.BACKGROUND;
                    if (count != 0) {
                        changed = true;
                    }
                    break;
                // This is the transition that reports onResumed for the newly tracked activity.
                case FOREGROUND:
                    this.state = TrackerState.BACKGROUND;
                    changed = true;
                    break;
            }
        }
        if (!changed) {
            return;
        }
        for (ActivityListener activityListener : this.listeners) {
            activityListener.onResumed(activity);
            if (count != 0) {
                return;
            }
        }
    }

    /**
     * Emptiness is read and the activity added under one lock, so of two racing first activities
     * only one sees an empty set and notifies. Adding an activity that is already tracked changes
     * nothing.
     */
    final void trackActivity(Activity activity) {
        boolean wasEmpty;
        synchronized (this) {
            wasEmpty = this.activities.isEmpty();
            this.activities.add(activity);
        }
        if (!wasEmpty) {
            return;
        }
        notifyActivityResumed(activity);
    }

    /**
     * Activities that were never tracked are ignored, and only removing the last one starts the
     * background timer.
     */
    final void onActivityStopped(Activity activity) {
        boolean isEmpty;
        synchronized (this) {
            if (this.activities.contains(activity)) {
                this.activities.remove(activity);
                isEmpty = this.activities.isEmpty();
            } else {
                return;
            }
        }
        if (!isEmpty) {
            return;
        }
        beginBackgroundTimer();
    }
}
