package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements EventSource {
    Set<Activity> activities;
    private List<ListenerWrapper> listeners;
    private final SessionCache dispatcher;
    private OneShotTask stopTimer;
    private TrackerState state;
    private Set<Activity> suppressedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);
    private static final String TAG;
    private static final String[] strings;
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
        String[] decoded2 = new String[4];
        decoded2[0] = decode2("");
        decoded2[1] = decode2("");
        decoded2[2] = decode2("");
        decoded2[3] = decode2("");
        STRINGS = decoded2;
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

    private static String decode2(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 0) return "";
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public ActivityLifecycleTracker(ActivityTracker2 activityCallbacks, Context2 config, SessionCache dispatcher) {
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

    @Override // com.apptimize.EventSource
    public void addListener(LifecycleListener listener) {
        replay(listener);
        this.listeners.add(new ListenerWrapper(this.dispatcher, listener));
    }

    private void replay(LifecycleListener listener) {
        Activity activity = this.currentActivity.get();
        if (activity != null) {
            switch (this.state) {
                case BACKGROUND:
                case PENDING:
                    listener.onForegrounded(activity);
                    break;
                case FOREGROUND:
                    listener.onBackgrounded();
                    break;
            }
        }
    }

    public synchronized boolean isForeground() {
        return this.state == TrackerState.FOREGROUND;
    }

    final void onForeground() {
        int count = FlowFlags.count;
        boolean changed = false;
        synchronized (this) {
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
        for (LifecycleListener activityListener : this.listeners) {
            activityListener.onBackgrounded();
            if (count != 0) {
                return;
            }
        }
    }

    private synchronized void beginBackgroundTimer(boolean immediate) {
        if (this.state == TrackerState.PENDING || this.state == TrackerState.FOREGROUND) {
            ApptimizeLogger.logWarning(TAG, strings[0]);
        } else {
            this.state = TrackerState.PENDING;
            this.stopTimer.schedule(immediate ? 0L : 600L);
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
                case PENDING:
                    // The pending timer finds the state changed and does nothing
                    this.state = TrackerState.BACKGROUND;
                    if (count != 0) {
                        changed = true;
                    }
                    break;
                case FOREGROUND:
                    this.state = TrackerState.BACKGROUND;
                    changed = true;
                    break;
            }
        }
        if (!changed) {
            return;
        }
        this.currentActivity = new WeakReference<Activity>(activity);
        for (LifecycleListener activityListener : this.listeners) {
            activityListener.onResumed(activity);
            activityListener.onForegrounded(activity);
            if (count != 0) {
                return;
            }
        }
    }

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
        beginBackgroundTimer(false);
    }

    final synchronized void suppress(Activity activity) {
        this.suppressedActivities.add(activity);
    }

    private synchronized void unsuppress(Activity activity) {
        this.suppressedActivities.remove(activity);
    }

    /**
     * Returns true if a frame of the current call stack matches the class
     * name in STRINGS[2] and the method name in STRINGS[3].
     */
    final boolean hasTestCaller() {
        for (StackTraceElement stackFrame : Thread.currentThread().getStackTrace()) {
            if (stackFrame.getClassName().equals(STRINGS[2]) &&
                stackFrame.getMethodName().equals(STRINGS[3])) {
                return true;
            }
        }
        return false;
    }

    static void callUnsuppress(ActivityLifecycleTracker tracker, Activity activity) {
        tracker.unsuppress(activity);
    }

    static void callTrackActivity(ActivityLifecycleTracker tracker, Activity activity) {
        tracker.trackActivity(activity);
    }

    static void callScheduleBackground(ActivityLifecycleTracker tracker, boolean immediate) {
        tracker.beginBackgroundTimer(immediate);
    }
}
