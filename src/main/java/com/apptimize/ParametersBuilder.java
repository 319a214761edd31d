/*
 * Builds one event binding by merging each added binding into a running result that starts as
 * EventBinding.DEFAULT.
 */
package com.apptimize;

import org.json.JSONException;

class ParametersBuilder {
    private EventBinding result = EventBinding.DEFAULT;

    static ParametersBuilder newResult() {
        return new ParametersBuilder();
    }

    void add(EventBinding binding) {
        // A null binding is ignored.
        if (binding == null) {
            return;
        }
        try {
            result = result.merge(binding);
        } catch (JSONException e) {
            ApptimizeLogger.logWarningWithThrowable(StateSyncManager.LOG_TAG, e.getMessage(), e);
        }
    }

    EventBinding getResult() {
        return result;
    }
}
