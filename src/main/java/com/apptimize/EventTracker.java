/*
 * Buffers outgoing analytics entries in memory until an upload confirms them. Each record method
 * builds a JSON entry stamped with its kind, the current wall-clock time and the user id set at
 * that moment, then appends it unless shutdown has been called. Uploaders read a copy through
 * getPendingEvents, and markSubmitted removes only the entries passed to it, so entries added in
 * between stay queued. Every non-private method takes the object's lock.
 */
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
    private static final String KIND_PARTICIPATION = "";
    private static final String KIND_ENROLLMENTS = "";
    private static final String KIND_ENROLLMENT_STATE = "";
    private static final String KIND_ATTRIBUTES = "";
    private static final String NAME_KEY = "";
    private static final String ATTRIBUTES_KEY = "";
    private static final String VALUE_KEY = "";
    private static final String TEST_KEY = "";
    private static final String IDS_KEY = "";
    private static final String TESTS_KEY = "";
    private static final String REVISION_KEY = "";
    private static final String KIND_KEY = "";
    private static final String TIME_KEY = "";
    private static final String USER_ID_KEY = "";
    private static final String TEST_ID_KEY = "";
    private static final String CYCLE_KEY = "";
    private static final String BUCKET_KEY = "";
    /**
     * Insertion-ordered buffer of entries awaiting upload.
     */
    private final List<JSONObject> pending = new LinkedList<>();
    /**
     * Set of event records; records with equal attribute maps collapse into one member.
     */
    private final Set<EventRecord> components = new HashSet<>();
    private String userId;
    private boolean shutdown;

    EventTracker(String userId) {
        this.userId = userId;
    }

    synchronized void recordEvent(String name, EventPayload type, Map<String, Object> attributes) {
        JSONObject entry = newEntry(type.getKey());
        put(entry, NAME_KEY, name);
        // The attribute map is copied into the JSON object now, so later changes by the caller are
        // not sent.
        put(entry, ATTRIBUTES_KEY, new JSONObject(attributes));
        add(entry);
    }

    synchronized void track(TrackedEvent<?, ?> event, TrackOption option) {
        // The entry's kind is the option's name rather than a fixed constant.
        JSONObject entry = newEntry(option.name());
        put(entry, NAME_KEY, String.valueOf(event.getName()));
        // wrap converts collections, maps and arrays into JSON types; a value it cannot convert
        // yields null, which put treats as a removal, so the entry then has no value key.
        put(entry, VALUE_KEY, JSONObject.wrap(event.getValue()));
        add(entry);
    }

    synchronized void recordParticipation(TestEnrollment enrollment) {
        JSONObject entry = newEntry(KIND_PARTICIPATION);
        put(entry, TEST_KEY, toJson(enrollment));
        add(entry);
    }

    synchronized void recordEnrollments(Set<Long> enrolledIds, List<TestEnrollment> enrollments) {
        JSONObject entry = newEntry(KIND_ENROLLMENTS);
        // The ids are copied in the set's iteration order, which for a HashSet is unspecified.
        put(entry, IDS_KEY, new JSONArray(enrolledIds));
        put(entry, TESTS_KEY, toJson(enrollments));
        add(entry);
    }

    synchronized void recordEnrollmentState(long revision, Set<Long> enrolledIds, List<TestEnrollment> enrollments) {
        JSONObject entry = newEntry(KIND_ENROLLMENT_STATE);
        put(entry, REVISION_KEY, revision);
        put(entry, IDS_KEY, new JSONArray(enrolledIds));
        put(entry, TESTS_KEY, toJson(enrollments));
        add(entry);
    }

    synchronized void recordAttributes(String name, Map<String, Object> attributes) {
        JSONObject entry = newEntry(KIND_ATTRIBUTES);
        put(entry, NAME_KEY, name);
        put(entry, ATTRIBUTES_KEY, new JSONObject(attributes));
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
        // JSONObject does not override equals, so removal matches the very instances in submitted;
        // pass the list from getPendingEvents, not rebuilt copies.
        pending.removeAll(submitted);
    }

    synchronized void setUserId(String userId) {
        // Only entries created afterwards carry the new id; queued entries keep the old one.
        this.userId = userId;
    }

    synchronized void shutdown() {
        // Irreversible: later entries are dropped, but ones already queued remain readable for
        // upload.
        shutdown = true;
    }

    /**
     * Called only from synchronized methods, so the lock is already held.
     */
    private void add(JSONObject entry) {
        if (shutdown) {
            return;
        }
        pending.add(entry);
    }

    private JSONObject newEntry(String kind) {
        JSONObject entry = new JSONObject();
        put(entry, KIND_KEY, kind);
        // Taken at creation, in milliseconds since the epoch.
        put(entry, TIME_KEY, System.currentTimeMillis());
        put(entry, USER_ID_KEY, userId);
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
        put(json, TEST_ID_KEY, enrollment.testId);
        put(json, CYCLE_KEY, enrollment.cycle);
        put(json, BUCKET_KEY, enrollment.bucket);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        // A JSONException is logged at debug level and the key left out, so building an entry
        // never fails.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            ApptimizeLogger.logDebugWithThrowable(TAG, key, e);
        }
    }
}
