/*
 * Base for named sources that read a value out of an Evaluation. Each source writes its name into
 * a JSON object under its own key. By default a source reports that it is not a version source.
 * When a value is missing, the source logs its name at debug level.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ValueSource {
    static final String TAG = ValueSource.class.getSimpleName();
    private final String key;
    final String name;

    ValueSource(String key, String name) {
        this.key = key;
        this.name = name;
    }

    void writeJson(JSONObject json) throws JSONException {
        json.put(key, name);
    }

    abstract Object getValue(Evaluation evaluation);

    boolean isVersion(Evaluation evaluation) {
        return false;
    }

    void onValueMissing() {
        ApptimizeLogger.logDebug(TAG, "" + name);
    }
}
