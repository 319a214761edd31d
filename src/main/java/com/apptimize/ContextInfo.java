/*
 * Holds base settings plus the latest recorded result and tallies, and merges them on request
 * under the object's lock. getInfo merges the settings, then the recorded result, then the
 * tallies. If merging fails, it logs the error, reports a config parsing error and returns the
 * base settings alone.
 */
package com.apptimize;

import org.json.JSONException;

class ContextInfo {
    private static final String TAG = ContextInfo.class.getSimpleName();

    private final ApptimizeContext platform;
    private final EventBinding settings;
    /**
     * These start as DEFAULT rather than null until record or updateTallies replaces them.
     */
    private EventBinding recorded = EventBinding.DEFAULT;
    private EventBinding tallies = EventBinding.DEFAULT;

    ContextInfo(ApptimizeContext platform, EventBinding settings) {
        this.platform = platform;
        this.settings = settings;
    }

    synchronized EventBinding getInfo() {
        try {
            return this.settings.merge(this.recorded).merge(this.tallies);
        } catch (JSONException e) {
            ApptimizeLogger.logErrorWithThrowable(TAG, e.getMessage(), e);
            this.platform.getErrorReporter().report(ErrorType.CONFIG_PARSING, e);
            return this.settings;
        }
    }

    synchronized void record(EventBinding result) {
        this.recorded = result;
    }

    synchronized void updateTallies(EventBinding tallies) {
        this.tallies = tallies;
    }
}
