package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ValueSource {
    static final String TAG = ValueSource.class.getSimpleName();
    final String name;

    ValueSource(String name) {
        this.name = name;
    }

    abstract void writeJson(JSONObject json) throws JSONException;

    abstract Object getValue(Evaluation evaluation);

    boolean isVersion(Evaluation evaluation) {
        return false;
    }

    void onValueMissing() {
        ApptimizeLogger.logDebug(TAG, "" + name);
    }
}
