/*
 * Turns per-Activity lifecycle events into app-level foreground, resume and background
 * notifications for registered listeners. Started Activities are kept in a weak set. When the
 * first one starts, onActivityVisible advances the phase. When the last one stops,
 * scheduleBackground sets STOPPED and schedules a one-shot task, and onBackgroundTimeout finishes
 * backgrounding only if the phase is still STOPPED. Phase changes happen under the object's lock,
 * while listener callbacks run outside it. The last visible Activity and the last announced state
 * let addListener replay the current state to a listener that joins late.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the app's Activities are running and notifies lifecycle listeners.
 */
public class ActivityHost implements EventSource {
    private final static String TAG;

    private final static String[] STRINGS;

    static {
        // Filled once at class load. Entries 0 and 1 are warning texts, and entries 2 and 3 are
        // the class and method names that hasTestCaller matches.
        String[] decoded = new String[4];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        STRINGS = decoded;
        TAG = ActivityHost.class.getSimpleName();
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, so the key pattern
     * repeats every five characters, and then interns the result. The early return for empty input
     * is needed because the do-while body reads chars[0] before it tests the index.
     */
    private static String decode(String encoded) {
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
    
    private final SessionCache sessionCache;
    private final ApptimizeContext config;
    /**
     * Built in the constructor with a SchedulerCallback bound to this host. scheduleBackground
     * schedules it with either a zero delay or APP_BACKGROUND_TIMEOUT.
     */
    private OneShotTask scheduler;
    
    /**
     * Copy-on-write, so broadcasts can iterate without a lock while addListener appends. Each
     * listener is wrapped in a ListenerRegistration together with the session cache.
     */
    private List<ListenerRegistration> listeners = new CopyOnWriteArrayList<ListenerRegistration>();

    /**
     * How long the app has to be in the background before it is considered
     * to be backgrounded.
     */
    private final static long APP_BACKGROUND_TIMEOUT = 600L;

    /**
     * Weak keys keep this set from holding Activities alive. An empty set means no tracked
     * Activity is currently started.
     */
    Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    
	private ActivityPhase phase;
	private Set<Activity> suppressedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

	/**
	 * Last state announced to listeners, which replay sends to late joiners. It stays NONE until
	 * the first visibility change or background event.
	 */
	private TrackingState trackingState = TrackingState.NONE;
	/**
	 * Held weakly so the host never keeps an Activity alive. Once the Activity has been collected,
	 * replay sends nothing.
	 */
	private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

	/**
	 * Creates a tracker.
	 * 
	 * @param tracker a source of lifecycle events for Activities
	 */
	public ActivityHost(ActivityLifecycleMonitor tracker, ApptimizeContext config, SessionCache sessionCache) {
		this.sessionCache = sessionCache;
		this.config = config;
		this.scheduler = config.getTaskFactory().createTask(new SchedulerCallback(this));
		this.phase = ActivityPhase.INITIAL;
		if (tracker != null) {
        	tracker.addListener(new ActivityTracker(this, null));
        }
	}

	@Override
	public void addListener(LifecycleListener listener) {
		// The current state is replayed to the new listener before it joins the broadcast list. A
		// listener added after the app became visible therefore still learns the present state.
		replay(listener);
		listeners.add(new ListenerRegistration(sessionCache, listener));
	}

	/**
	 * Only RESUMED, BACKGROUNDED and STARTED produce a callback, and NONE produces none. Any
	 * replay, including BACKGROUNDED, which passes no Activity, requires the last visible Activity
	 * to still be reachable.
	 */
	private void replay(LifecycleListener listener) {
		Activity activity = currentActivity.get();
		if (activity != null) {
			switch (trackingState) {
				case RESUMED:
					listener.onResumed(activity);
					break;
				case BACKGROUNDED:
					listener.onBackgrounded();
					break;
				case STARTED:
					listener.onForegrounded(activity);
					break;
			}
		}
	}

    /**
     * The phase check and the change to TIMED_OUT happen together under the lock. If an Activity
     * started again before this ran, the phase is STARTED and nothing happens. Listeners are
     * notified after the lock is released.
     */
    final void onBackgroundTimeout() {
		boolean backgrounded;
		synchronized (this) {
			if (phase == ActivityPhase.STOPPED) {
				phase = ActivityPhase.TIMED_OUT;
				backgrounded = true;
			} else {
				backgrounded = false;
			}
		}

		if (backgrounded) {
			trackingState = TrackingState.BACKGROUNDED;
			for (LifecycleListener listener : listeners) {
				listener.onBackgrounded();
			}
        }
    }

	/**
	 * Reached when the last started Activity stops. A repeat call while STOPPED or TIMED_OUT only
	 * logs a warning and schedules nothing. The immediate flag swaps APP_BACKGROUND_TIMEOUT for a
	 * zero delay.
	 */
	private synchronized void scheduleBackground(boolean immediate) {
		if (phase == ActivityPhase.STOPPED || phase == ActivityPhase.TIMED_OUT) {
			ApptimizeLogger.logForcedWarning(TAG, STRINGS[1]);
		} else {
			phase = ActivityPhase.STOPPED;
			if (immediate) {
				scheduler.schedule(0L);
			} else {
				scheduler.schedule(APP_BACKGROUND_TIMEOUT);
			}
		}
	}

	/**
	 * INITIAL moves to STARTED with no callbacks and leaves currentActivity unset. STOPPED means
	 * the timeout has not fired yet, so listeners get onResumed and then onForegrounded, and the
	 * state becomes RESUMED. TIMED_OUT means backgrounding finished, so listeners get only
	 * onForegrounded, and the state becomes STARTED. Seeing STARTED again only logs a warning.
	 */
	private void onActivityVisible(Activity activity) {
		boolean foregrounded = false, becameVisible = false;

		synchronized (this) {
			switch (phase) {
				case STARTED:
					ApptimizeLogger.logLocalWarning(TAG, STRINGS[0]);
					break;

				case INITIAL:
					phase = ActivityPhase.STARTED;
					break;
				case STOPPED:
					phase = ActivityPhase.STARTED;
					becameVisible = true;
					foregrounded = true;
					break;
				case TIMED_OUT:
					phase = ActivityPhase.STARTED;
					becameVisible = true;
					break;
			}
		}

		if (becameVisible) {
			trackingState = foregrounded ? TrackingState.RESUMED : TrackingState.STARTED;
			currentActivity = new WeakReference<Activity>(activity);
			for (LifecycleListener listener : listeners) {
				if (foregrounded) {
					listener.onResumed(activity);
				}

				listener.onForegrounded(activity);
			}
		}
    }
    
    /**
     * Track this Activity for lifecycle events.
     * 
     * @param activity the Activity to track
     */
	private void trackActivity(Activity activity) {
		boolean noneStarted;
		synchronized (this) {
			// The emptiness check and the add share one lock, so only the call that moves the set
			// from empty to non-empty triggers onActivityVisible.
			noneStarted = startedActivities.isEmpty();
	        startedActivities.add(activity);
		}

        if (noneStarted) {
        	onActivityVisible(activity);
        }
    }

    final void stopTracking(Activity activity) {
        boolean noneStarted;
        synchronized (this) {
            // An Activity that was never tracked, or was already removed, returns here, so a stray
            // stop cannot schedule backgrounding.
            if (!startedActivities.remove(activity)) {
                return;
            }
            noneStarted = startedActivities.isEmpty();
        }
        if (noneStarted) {
            // This path always uses the delayed schedule. The immediate variant is reached only
            // through callScheduleBackground.
            scheduleBackground(false);
        }
    }

    final synchronized void suppress(Activity activity) {
		suppressedActivities.add(activity);
	}

	private synchronized void unsuppress(Activity activity) {
		suppressedActivities.remove(activity);
	}

    /**
     * Returns true if a frame of the current call stack matches the class
     * name in STRINGS[2] and the method name in STRINGS[3].
     */
    final boolean hasTestCaller() {
    	// Walk up the stack, looking for the calling class.
    	for (StackTraceElement stackFrame : Thread.currentThread().getStackTrace()) {
    		if (stackFrame.getClassName().equals(STRINGS[2]) &&
    		    stackFrame.getMethodName().equals(STRINGS[3])) {
    			return true;
    		}
    	}
    	return false;
    }

	// Accessors used by the tracker's helper classes.
	static void callUnsuppress(ActivityHost tracker, Activity activity) {
		tracker.unsuppress(activity);
	}

	static void callTrackActivity(ActivityHost tracker, Activity activity) {
		tracker.trackActivity(activity);
	}

	static void callScheduleBackground(ActivityHost tracker, boolean immediate) {
		tracker.scheduleBackground(immediate);
	}
}
