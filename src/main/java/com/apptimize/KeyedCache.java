/*
 * Maps keys to CacheEntry objects, each holding either a ComponentState or a list of EventRecords.
 * Keys can be weak or strong. Every method synchronizes on the cache instance, and collection
 * results are copies.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class KeyedCache<K> {
    private final Map<K, CacheEntry> entries;

    public KeyedCache(boolean weakKeys) {
        // With weak keys, an entry can vanish once nothing else references its key.
        if (weakKeys) {
            this.entries = new WeakHashMap<>();
        } else {
            this.entries = new HashMap<>();
        }
    }

    public synchronized ComponentState lookup(K key) {
        CacheEntry entry = this.entries.get(key);
        // Returns null both for a missing key and for an entry that holds only a list.
        return entry != null ? entry.getSource() : null;
    }

    public synchronized void put(K key, ComponentState state) {
        // Replaces the whole entry, so storing a state discards any list for that key; putList
        // does the reverse.
        this.entries.put(key, CacheEntry.ofSource(state));
    }

    public synchronized List<EventRecord> getList(K key) {
        CacheEntry entry = this.entries.get(key);
        // For an entry with a source, the list is derived from that source rather than stored.
        return entry != null ? entry.getList() : null;
    }

    public synchronized void putList(K key, List<EventRecord> records) {
        this.entries.put(key, CacheEntry.ofList(records));
    }

    public synchronized void record(K key) {
        // Adds an empty placeholder only when the key is absent, so existing data is kept. The
        // placeholder shows up in keys() but gives null from lookup and getList.
        if (!this.entries.containsKey(key)) {
            this.entries.put(key, new CacheEntry(null, null));
        }
    }

    public synchronized void remove(K key) {
        this.entries.remove(key);
    }

    public synchronized Collection<ComponentState> values() {
        // Skips entries without a source and returns a new list.
        Collection<ComponentState> result = new ArrayList<>();
        for (CacheEntry entry : this.entries.values()) {
            if (entry.getSource() != null) {
                result.add(entry.getSource());
            }
        }
        return result;
    }

    public synchronized Set<K> keys() {
        // Copies the key set so callers can iterate it without holding the lock.
        return new HashSet<>(this.entries.keySet());
    }
}
