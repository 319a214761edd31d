package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DoubleDefaults extends ConfigDefaults {
    static final String TYPE = "";

    private final Double value;

    DoubleDefaults(JSONObject json) throws JSONException {
        super(json);
        this.value = json.isNull(VALUE_KEY) ? null : Double.valueOf(json.getDouble(VALUE_KEY));
    }

    @Override
    String getType() {
        return TYPE;
    }

    @Override
    void writeValue(JSONObject json) throws JSONException {
        json.put(VALUE_KEY, value == null ? JSONObject.NULL : value);
    }

    Double getValue() {
        return value;
    }
}
