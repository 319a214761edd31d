package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class th {
    private static final String STATE = "";
    private static final int NEW = 0;
    private static final int CHANGED = 1;
    private static final int UNCHANGED = 2;
    private int state;

    private th(int state) {
        this.state = state;
    }

    static th c() {
        return new th(NEW);
    }

    static th a(JSONObject json) {
        return new th(json.optInt(STATE, NEW));
    }

    JSONObject a() throws JSONException {
        return new JSONObject().put(STATE, state);
    }

    void b() {
        state = CHANGED;
    }

    void d() {
        state = UNCHANGED;
    }
}
