/*
 * Provider that records custom event names grouped by payload key and, once a session provider is
 * set, logs that provider's filter state for experiment rules before running the next step.
 * Recording and the session provider are guarded by the instance lock, and getCustomEvents returns
 * deep copies, so later events do not change what a caller holds.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class PropertyProvider implements Provider, ExperimentObserver {
    private final Map<String, Set<String>> customEvents = new HashMap<>();
    private final Clock sessionClock;
    private FilterStateProvider sessionProvider;

    PropertyProvider(Clock sessionClock) {
        this.sessionClock = sessionClock;
    }

    synchronized void setSessionProvider(FilterStateProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    Provider getInterceptor() {
        return this;
    }

    Clock getSessionClock() {
        return sessionClock;
    }

    synchronized Map<String, Set<String>> getCustomEvents() {
        Map<String, Set<String>> copy = new HashMap<>();
        for (Map.Entry<String, Set<String>> entry : customEvents.entrySet()) {
            // Each set is copied too, so callers can iterate while events keep arriving.
            copy.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        return copy;
    }

    @Override
    public synchronized void onEvent(String eventName, EventPayload eventType, Map<String, Object> eventData) {
        // Names are grouped by the payload's key; a repeated name adds nothing, since each group
        // is a set.
        Set<String> names = customEvents.get(eventType.getKey());
        if (names == null) {
            names = new HashSet<>();
            customEvents.put(eventType.getKey(), names);
        }
        names.add(eventName);
    }

    @Override
    public void onTestRun(long testId) {
        // A test run is recorded as an internal event named by its decimal id, so 42 becomes "42".
        onEvent(String.valueOf(testId), EventPayload.INTERNAL, null);
    }

    @Override
    public void handle(Rule rule, NamedRunnable next) {
        FilterStateProvider provider;
        // The provider is read under the lock but used outside it, so a slow getFilterState cannot
        // block event recording.
        synchronized (this) {
            provider = sessionProvider;
        }
        if (provider != null && rule instanceof ExperimentContainer) {
            ApptimizeLogger.logVerbose(ExperimentManager.TAG, String.valueOf(provider.getFilterState()));
        }
        // The next step runs whether or not anything was logged.
        next.run();
    }

    @Override
    public void passThrough(Rule rule, NamedRunnable next) {
        next.run();
    }
}
