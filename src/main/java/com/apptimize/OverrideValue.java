package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class OverrideValue extends ExperimentValue {
    static final String TYPE = "";

    private final String methodName;

    public OverrideValue(String key, String methodName, boolean isDefault, StyleSpec forceSpec, ItemList conditions) {
        super(key, isDefault, forceSpec, conditions);
        this.methodName = methodName;
    }

    static OverrideValue parse(JSONObject json, StyleSpec forceSpec, ItemList conditions) throws JSONException {
        return new OverrideValue(readKey(json), (String) readValue(json), readDefault(json), forceSpec, conditions);
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    public Object getValue() {
        return methodName;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
