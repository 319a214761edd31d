/*
 * Counts how many times each string key has been tallied and exposes the counts as an EventBinding
 * that wraps a JSON object mapping each key to its count.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ValueTracker {
    private final Map<String, Integer> tallies = new HashMap<>();

    static ValueTracker create() {
        return new ValueTracker();
    }

    void tally(String key) {
        Integer count = tallies.get(key);
        // A key's first tally stores 1 and each later tally adds one, so three calls for the same
        // key leave 3.
        tallies.put(key, count == null ? 1 : count + 1);
    }

    EventBinding getTallies() {
        return new EventBinding(new JSONObject(tallies));
    }
}
