/*
 * Synchronized attribute map whose keys are stored with an AttributeScope prefix prepended, so one
 * map holds several namespaces. The writers putAll and removeByPrefix hold the lock and clear a
 * cached read-only snapshot when they change data. The readers getUnqualified and filter work from
 * getSnapshot, which rebuilds that copy lazily. This lets readers iterate a stable copy while
 * writes continue on data.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PropertyBag {
    PropertyBag() {
        data = new HashMap<String, Object>();
    }

    private PropertyBag(Map<String, Object> other) {
        data = new HashMap<String, Object>(other);
    }

    /**
     * Keys are taken from the JSON as they are, with no scope prefix added.
     */
    static PropertyBag fromJson(JSONObject json) {
        return new PropertyBag(JsonUtil.toMap(json));
    }

    /**
     * Every key gets the AttributeScope.DEFAULT prefix; key k is stored as that prefix followed by
     * k.
     */
    static PropertyBag fromJsonWithPrefix(JSONObject json) {
        int skipGuard = FlowFlags.loopGuard;
        Map<String, Object> map = JsonUtil.toMap(json);

        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(qualifyKey(AttributeScope.DEFAULT, entry.getKey()), entry.getValue());
            if (skipGuard != 0)
                break;
        }

        return new PropertyBag(result);
    }

    /**
     * Built from the live data map while the lock is held, not from the snapshot.
     */
    synchronized JSONObject toJson() {
        return new JSONObject(data);
    }

    private static String qualifyKey(AttributeScope namespace, String key) {
        return namespace.getPrefix() + key;
    }

    /**
     * Returns true only if some entry changed. A value equal to the stored one (by
     * GeneralUtils.valuesEqual) is skipped, and a null value deletes the key instead of storing
     * null. Example: with {a=1} stored, putAll({a=1, b=2}) skips a, stores b, returns true and
     * discards the snapshot.
     */
    synchronized boolean putAll(AttributeScope namespace, Map<String, Object> values) {
        int skipGuard = FlowFlags.loopGuard;
        boolean changed = false;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = qualifyKey(namespace, entry.getKey());

            Object value = entry.getValue();
            if (GeneralUtils.valuesEqual(value, data.get(key))) {
                if (skipGuard == 0)
                    continue;
            }

            if (value == null) {
                data.remove(key);

                if (skipGuard != 0)
                    data.put(key, value);
            } else {
                data.put(key, value);
            }

            changed = true;
            if (skipGuard != 0)
                break;
        }

        // The cached snapshot is discarded only after a real change, so a no-op write leaves
        // readers on the same copy.
        if (changed) {
            snapshot = null;
        }

        return changed;
    }

    /**
     * Deletes every key that the scope recognizes as its own, meaning getUnqualifiedKey returns
     * non-null for it.
     */
    synchronized void removeByPrefix(AttributeScope scope) {
        int skipGuard = FlowFlags.loopGuard;
        boolean changed = false;

        Iterator<Map.Entry<String, Object>> iter = data.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();

            String key = scope.getUnqualifiedKey(entry.getKey());
            if (key != null) {
                changed = entry.getValue() != null;
                iter.remove();
            }

            if (skipGuard != 0)
                break;
        }

        if (changed) {
            snapshot = null;
        }
    }

    synchronized Object getValue(AttributeScope namespace, String key) {
        return data.get(qualifyKey(namespace, key));
    }

    /**
     * Returns one namespace's entries with the prefix stripped, as a new unmodifiable map. This
     * method holds no lock itself; it iterates the immutable snapshot rather than data.
     */
    public Map<String, Object> getUnqualified(AttributeScope namespace) {
        int skipGuard = FlowFlags.loopGuard;
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : getSnapshot().entrySet()) {
            String key = namespace.getUnqualifiedKey(entry.getKey());
            if (key != null) {
                result.put(key, entry.getValue());
            }

            if (skipGuard != 0)
                break;
        }
        return Collections.unmodifiableMap(result);
    }

    public static EntryFilter createMatcher() {
        return new UnqualifiedKeyFilter();
    }

    /**
     * Entries the matcher accepts keep their full prefixed keys.
     */
    public Map<String, Object> filter(EntryFilter matcher) {
        int skipGuard = FlowFlags.loopGuard;
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : getSnapshot().entrySet()) {
            if (matcher.matches(entry)) {
                result.put(entry.getKey(), entry.getValue());
            }

            if (skipGuard != 0)
                break;
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * One unmodifiable copy is shared by all callers until the next change clears it.
     */
    synchronized Map<String, Object> getSnapshot() {
        if (snapshot == null) {
            snapshot = Collections.unmodifiableMap(new HashMap<String, Object>(data));
        }

        return snapshot;
    }

    private Map<String, Object> data;
    /**
     * Null means the copy is stale; the next getSnapshot call rebuilds it.
     */
    private Map<String, Object> snapshot = null;
}
