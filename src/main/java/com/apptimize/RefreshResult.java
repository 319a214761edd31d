/*
 * Unmodifiable snapshot of a refresh: published configs keyed by Long, processed configs in order,
 * and a timestamp.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RefreshResult {
    private final Map<Long, CombinedState> publishedConfigs;
    private final List<CombinedState> processedConfigs;
    private final long timestamp;

    public RefreshResult(Map<Long, CombinedState> publishedConfigs, List<CombinedState> processedConfigs, long timestamp) {
        // Copies before wrapping, so later changes to the caller's map or list do not show
        // through; a null map or list throws NullPointerException.
        this.publishedConfigs = Collections.unmodifiableMap(new HashMap<>(publishedConfigs));
        this.processedConfigs = Collections.unmodifiableList(new ArrayList<>(processedConfigs));
        this.timestamp = timestamp;
    }

    public Map<Long, CombinedState> getPublishedConfigs() {
        return publishedConfigs;
    }

    public List<CombinedState> getProcessedConfigs() {
        return processedConfigs;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
