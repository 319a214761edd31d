package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class IntegerDefaults extends ConfigDefaults {
    static final String TYPE = "";

    private final Integer value;

    IntegerDefaults(JSONObject json) throws JSONException {
        super(json);
        this.value = json.isNull(VALUE_KEY) ? null : Integer.valueOf(json.getInt(VALUE_KEY));
    }

    @Override
    String getType() {
        return TYPE;
    }

    @Override
    void writeValue(JSONObject json) throws JSONException {
        json.put(VALUE_KEY, value == null ? JSONObject.NULL : value);
    }

    Integer getValue() {
        return value;
    }
}
