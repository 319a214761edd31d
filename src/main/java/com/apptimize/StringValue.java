package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StringValue extends ExperimentValue {
    static final String TYPE = String.class.getSimpleName();

    private final String value;

    public StringValue(String key, String value, boolean isDefault, StyleSpec forceSpec, ItemList conditions) {
        super(key, isDefault, forceSpec, conditions);
        this.value = value;
    }

    static StringValue parse(JSONObject json, StyleSpec forceSpec, ItemList conditions) throws JSONException {
        return new StringValue(readKey(json), String.valueOf(readValue(json)), readDefault(json), forceSpec, conditions);
    }

    public String getStringValue() {
        return value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
