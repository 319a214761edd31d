package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class OverrideDefaults extends ConfigDefaults {
    static final String TYPE = "";

    private final String value;

    OverrideDefaults(JSONObject json) throws JSONException {
        super(json);
        this.value = json.optString(VALUE_KEY, null);
    }

    @Override
    String getType() {
        return TYPE;
    }

    @Override
    void writeValue(JSONObject json) throws JSONException {
        json.put(VALUE_KEY, value == null ? JSONObject.NULL : value);
    }

    String getValue() {
        return value;
    }
}
