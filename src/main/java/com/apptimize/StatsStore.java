/*
 * Thread-safe store of collected statistics and the restored config state. Recording calls add
 * test participation or named values and stamp the time from the injected clock; after shutdown
 * they are ignored. snapshot copies the config state together with that timestamp, and
 * markSubmitted keeps the newest submitted timestamp.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StatsStore {
    private final Clock clock;
    private Map<Long, CombinedState> publishedConfigs = new HashMap<>();
    private List<CombinedState> processedConfigs = new ArrayList<>();
    private final Map<String, Double> values = new HashMap<>();
    private final Set<Long> participation = new HashSet<>();
    private long timestamp;
    private long lastSubmission;
    private boolean shutdown;

    StatsStore(Clock clock) {
        this.clock = clock;
    }

    synchronized RefreshResult snapshot() {
        // Copies, so a caller changing the result cannot alter the store.
        return new RefreshResult(new HashMap<>(publishedConfigs), new ArrayList<>(processedConfigs), timestamp);
    }

    synchronized long getLastSubmissionTime() {
        return lastSubmission;
    }

    synchronized void restore(Map<Long, CombinedState> published, List<CombinedState> processed) {
        // Copies the inputs, so later changes by the caller do not reach stored state.
        publishedConfigs = new HashMap<>(published);
        processedConfigs = new ArrayList<>(processed);
    }

    synchronized void recordParticipation(long testId) {
        if (shutdown) {
            return;
        }
        participation.add(testId);
        timestamp = clock.now();
    }

    synchronized void addValue(String name, double value) {
        if (shutdown) {
            return;
        }
        Double previous = values.get(name);
        // Accumulates: adding 2.0 and then 3.0 under one name stores 5.0, whereas recordValue
        // overwrites.
        values.put(name, previous == null ? value : previous + value);
        timestamp = clock.now();
    }

    synchronized void recordValue(String name, double value) {
        if (shutdown) {
            return;
        }
        values.put(name, value);
        timestamp = clock.now();
    }

    synchronized void markSubmitted(RefreshResult submitted) {
        // Only moves forward: submitting 500 and then 300 leaves 500.
        lastSubmission = Math.max(lastSubmission, submitted.getTimestamp());
    }

    synchronized void shutdown() {
        shutdown = true;
    }
}
