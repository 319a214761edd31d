/*
 * Access-ordered map of samples keyed by experiment id. After an insert it evicts the least
 * recently accessed entry, but only when size exceeds
 * DebugLogger.maxPartiallyReportableExperiments and that entry's count is zero.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

class LruEntryMap extends LinkedHashMap<Long, TimedSample> {
    final DebugLogger debugLogger;

    LruEntryMap(DebugLogger debugLogger) {
        super(50, 0.5f, true);

        this.debugLogger = debugLogger;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, TimedSample> eldest) {
        if (size() > DebugLogger.maxPartiallyReportableExperiments && 0 == eldest.getValue().count) {
            return true;
        } else {
            return false;
        }
    }
}
