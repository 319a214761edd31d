/*
 * Tracks, per test id, when the device was first seen enrolled and which bucket it last ran in;
 * update prunes both maps to the tests the current config selects.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class EnrollmentStore {
    private final Map<Long, Long> enrollmentTimes = new HashMap<>();
    private final Map<Long, Integer> runBuckets = new HashMap<>();
    private final Clock clock;

    EnrollmentStore(Clock clock) {
        this.clock = clock;
    }

    synchronized void update(ExperimentConfig config) {
        if (config == null) {
            return;
        }
        Set<Long> enrolled = new HashSet<>();
        for (TestVariant test : config.selectExperiments(config.getExperimentIds())) {
            enrolled.add(test.getTestId());
        }
        // Only ids without a time get clock.now(), so a test that stays enrolled keeps its first
        // timestamp.
        for (Long id : enrolled) {
            if (!enrollmentTimes.containsKey(id)) {
                enrollmentTimes.put(id, clock.now());
            }
        }
        enrollmentTimes.keySet().retainAll(new HashSet<>(enrolled));
        runBuckets.keySet().retainAll(new HashSet<>(enrolled));
    }

    /**
     * True when the bucket is new or changed: recordRun(7, 2) twice gives true then false, and a
     * following recordRun(7, 3) gives true.
     */
    synchronized boolean recordRun(long testId, int bucket) {
        Integer previous = runBuckets.put(testId, bucket);
        return previous == null || previous != bucket;
    }

    synchronized Map<Long, Long> getEnrollmentTimes() {
        return new HashMap<>(enrollmentTimes);
    }

    synchronized boolean getParticipation(long testId) {
        return runBuckets.containsKey(testId);
    }
}
