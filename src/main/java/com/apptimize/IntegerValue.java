package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class IntegerValue extends ExperimentValue {
    static final String TYPE = Integer.class.getSimpleName();

    private final Integer value;

    public IntegerValue(String key, Integer value, boolean isDefault, StyleSpec forceSpec, ItemList conditions) {
        super(key, isDefault, forceSpec, conditions);
        this.value = value;
    }

    static IntegerValue parse(JSONObject json, StyleSpec forceSpec, ItemList conditions) throws JSONException {
        return new IntegerValue(readKey(json), ((Number) readValue(json)).intValue(), readDefault(json), forceSpec, conditions);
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
