/*
 * Holds data for one cache key: either a ComponentState or a list of EventRecords. When a source
 * is present, its paths are recomputed on each getList call instead of using a stored list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class CacheEntry {
    private final ComponentState source;
    private final List<EventRecord> list;

    public CacheEntry(ComponentState source, List<EventRecord> list) {
        this.source = source;
        if (list == null) {
            this.list = null;
        } else {
            // The list is copied, so later changes to the caller's list do not change the entry.
            this.list = new ArrayList<>(list);
        }
    }

    public static CacheEntry ofSource(ComponentState source) {
        return new CacheEntry(source, null);
    }

    public static CacheEntry ofList(List<EventRecord> list) {
        return new CacheEntry(null, list);
    }

    public ComponentState getSource() {
        return this.source;
    }

    public List<EventRecord> getList() {
        // A non-null source takes precedence over the stored list; when both are null the result
        // is null.
        if (this.source != null) {
            return this.source.collectPaths();
        }
        return this.list;
    }
}
