/*
 * Queues error reports as type and payload pairs in arrival order.
 */
package com.apptimize;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ErrorReporter {
    final List<Map.Entry<ErrorType, Map<String, Object>>> pending = new ArrayList<>();

    synchronized void report(ErrorType type, Map<String, Object> payload) {
        pending.add(new AbstractMap.SimpleImmutableEntry<>(type, payload));
    }

    /**
     * An exception becomes an ExceptionMap payload and a bare type gets an empty map, so every
     * queued entry has a payload.
     */
    void report(ErrorType type, Exception exception) {
        report(type, new ExceptionMap(this, exception));
    }

    void report(ErrorType type) {
        report(type, new HashMap<String, Object>());
    }
}
