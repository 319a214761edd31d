package com.apptimize;

import java.util.Map;

/**
 * Declares two callbacks: one takes a test id, the other an event name, payload and data map.
 */
public interface ExperimentObserver {
    void onTestRun(long testId);

    void onEvent(String eventName, EventPayload eventType, Map<String, Object> eventData);
}
