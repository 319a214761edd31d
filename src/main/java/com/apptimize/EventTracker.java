package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventTracker {
    private static final String TAG = EventTracker.class.getSimpleName();
    private final List<JSONObject> pending = new LinkedList<>();
    private final Set<EventRecord> components = new HashSet<>();
    private String userId;
    private boolean shutdown;

    EventTracker(String userId) {
        this.userId = userId;
    }

    synchronized void recordEvent(String name, EventPayload type, Map<String, Object> attributes) {
        JSONObject entry = newEntry(type.getKey());
        put(entry, "name", name);
        put(entry, "attributes", new JSONObject(attributes));
        add(entry);
    }

    synchronized void track(TrackedEvent<?, ?> event, TrackOption option) {
        JSONObject entry = newEntry(option.name());
        put(entry, "name", String.valueOf(event.getName()));
        put(entry, "value", JSONObject.wrap(event.getValue()));
        add(entry);
    }

    synchronized void recordParticipation(TestEnrollment enrollment) {
        JSONObject entry = newEntry("participation");
        put(entry, "test", toJson(enrollment));
        add(entry);
    }

    synchronized void recordEnrollments(Set<Long> enrolledIds, List<TestEnrollment> enrollments) {
        JSONObject entry = newEntry("enrollments");
        put(entry, "ids", new JSONArray(enrolledIds));
        put(entry, "tests", toJson(enrollments));
        add(entry);
    }

    synchronized void recordEnrollmentState(long revision, Set<Long> enrolledIds, List<TestEnrollment> enrollments) {
        JSONObject entry = newEntry("enrollmentState");
        put(entry, "revision", revision);
        put(entry, "ids", new JSONArray(enrolledIds));
        put(entry, "tests", toJson(enrollments));
        add(entry);
    }

    synchronized void recordAttributes(String name, Map<String, Object> attributes) {
        JSONObject entry = newEntry("attributes");
        put(entry, "name", name);
        put(entry, "attributes", new JSONObject(attributes));
        add(entry);
    }

    synchronized void addEvents(List<EventRecord> records) {
        components.addAll(records);
    }

    synchronized void removeEvents(List<EventRecord> records) {
        components.removeAll(records);
    }

    synchronized List<JSONObject> getPendingEvents() {
        return new ArrayList<>(pending);
    }

    synchronized boolean hasPendingEvents() {
        return !pending.isEmpty();
    }

    synchronized void markSubmitted(List<JSONObject> submitted, HttpURLConnection connection) {
        ApptimizeLogger.logVerbose(TAG, connection.getURL() + " " + submitted.size());
        pending.removeAll(submitted);
    }

    synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    synchronized void shutdown() {
        shutdown = true;
    }

    private void add(JSONObject entry) {
        if (shutdown) {
            return;
        }
        pending.add(entry);
    }

    private JSONObject newEntry(String kind) {
        JSONObject entry = new JSONObject();
        put(entry, "kind", kind);
        put(entry, "time", System.currentTimeMillis());
        put(entry, "userId", userId);
        return entry;
    }

    private static JSONArray toJson(List<TestEnrollment> enrollments) {
        JSONArray array = new JSONArray();
        for (TestEnrollment enrollment : enrollments) {
            array.put(toJson(enrollment));
        }
        return array;
    }

    private static JSONObject toJson(TestEnrollment enrollment) {
        JSONObject json = new JSONObject();
        put(json, "testId", enrollment.testId);
        put(json, "cycle", enrollment.cycle);
        put(json, "bucket", enrollment.bucket);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            ApptimizeLogger.logDebugWithThrowable(TAG, key, e);
        }
    }
}
