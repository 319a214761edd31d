/*
 * Represents an event as an attribute map that can go to and from JSON and be scored as a pattern
 * against another record. Equality and hashing use the map, so records work as set members.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventRecord {
    private final Map<String, Object> attributes;

    EventRecord(Map<String, ?> attributes) {
        // Copies the map, so later changes by the caller do not reach the record.
        this.attributes = new HashMap<String, Object>(attributes);
    }

    static EventRecord fromJson(JSONObject json) throws JSONException {
        Map<String, Object> attributes = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every key is kept as is, including JSONObject.NULL values.
            attributes.put(key, json.get(key));
        }
        return new EventRecord(attributes);
    }

    static JSONArray serialize(List<EventRecord> records) throws JSONException {
        JSONArray array = new JSONArray();
        for (EventRecord record : records) {
            array.put(record.toJson());
        }
        return array;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }

    // The score of a match of this pattern against the actual record: the number of attributes that agree,
    // or -1 when one differs. An attribute the actual record lacks is read off the view in the context.
    int compare(EventRecord actual, MatchContext context) {
        int score = 0;
        // Example: pattern {id: 1, text: "Go"} against actual {id: 1L}, whose context resolves
        // text to "Go", scores 2; an id of 2 gives -1, and an empty pattern scores 0.
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            Object value = actual.attributes.containsKey(entry.getKey())
                    ? actual.attributes.get(entry.getKey())
                    : context.resolve(entry.getKey());
            if (!sameValue(entry.getValue(), value)) {
                return -1;
            }
            score++;
        }
        return score;
    }

    private static boolean sameValue(Object expected, Object actual) {
        // Numbers compare by double value, so Integer 1, Long 1 and Double 1.0 match here even
        // though equals on the maps would tell them apart.
        if (expected instanceof Number && actual instanceof Number) {
            return ((Number) expected).doubleValue() == ((Number) actual).doubleValue();
        }
        return expected == null ? actual == null : expected.equals(actual);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventRecord && attributes.equals(((EventRecord) o).attributes);
    }

    @Override
    public int hashCode() {
        return attributes.hashCode();
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
