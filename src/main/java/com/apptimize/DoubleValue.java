package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DoubleValue extends ExperimentValue {
    static final String TYPE = Double.class.getSimpleName();

    private final Double value;

    public DoubleValue(String key, Double value, boolean isDefault, StyleSpec forceSpec, ItemList conditions) {
        super(key, isDefault, forceSpec, conditions);
        this.value = value;
    }

    static DoubleValue parse(JSONObject json, StyleSpec forceSpec, ItemList conditions) throws JSONException {
        return new DoubleValue(readKey(json), ((Number) readValue(json)).doubleValue(), readDefault(json), forceSpec, conditions);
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
