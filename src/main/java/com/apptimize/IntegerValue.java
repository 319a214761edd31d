package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Integer experiment value whose type label is Integer's simple name.
 */
class IntegerValue extends ExperimentValue<Integer> {
    static final String TYPE = Integer.class.getSimpleName();

    public IntegerValue(String key, Integer value, boolean isDefault, ForceConditions forceSpec, RequiredConditions conditions) {
        super(TYPE, key, value, isDefault, forceSpec, conditions);
    }

    static IntegerValue parse(JSONObject json, ForceConditions forceSpec, RequiredConditions conditions) throws JSONException {
        // The cast throws ClassCastException for a non-numeric value, such as the string "5".
        // intValue truncates, so 3.7 becomes 3.
        return new IntegerValue(readKey(json), ((Number) readValue(json)).intValue(), readDefault(json), forceSpec, conditions);
    }
}
