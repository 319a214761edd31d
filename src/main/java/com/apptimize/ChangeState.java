/*
 * Holds a three-valued state (new, changed or unchanged) that is written to JSON as a single
 * integer and read back from it.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ChangeState {
    private static final String STATE = "";
    private static final int NEW = 0;
    private static final int CHANGED = 1;
    private static final int UNCHANGED = 2;
    private int state;

    private ChangeState(int state) {
        this.state = state;
    }

    static ChangeState initial() {
        return new ChangeState(NEW);
    }

    static ChangeState fromJson(JSONObject json) {
        // A missing or non-numeric state entry falls back to NEW.
        return new ChangeState(json.optInt(STATE, NEW));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(STATE, state);
    }

    void markChanged() {
        state = CHANGED;
    }

    void markUnchanged() {
        state = UNCHANGED;
    }
}
