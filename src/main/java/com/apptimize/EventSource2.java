package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class EventSource2 extends ValueSource {
    EventSource2(String eventName) {
        super(eventName);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        json.put("", name);
    }

    @Override
    Object getValue(Evaluation evaluation) {
        return evaluation.customEvents.get(name);
    }
}
