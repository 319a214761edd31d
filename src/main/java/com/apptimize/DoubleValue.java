/*
 * Experiment value of type Double, whose type tag is the simple class name.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DoubleValue extends ExperimentValue<Double> {
    static final String TYPE = Double.class.getSimpleName();

    public DoubleValue(String key, Double value, boolean isDefault, ForceConditions forceSpec, RequiredConditions conditions) {
        super(TYPE, key, value, isDefault, forceSpec, conditions);
    }

    static DoubleValue parse(JSONObject json, ForceConditions forceSpec, RequiredConditions conditions) throws JSONException {
        // Any JSON number is accepted and widened, so an integer 3 is stored as 3.0; a non-numeric
        // value throws ClassCastException.
        return new DoubleValue(readKey(json), ((Number) readValue(json)).doubleValue(), readDefault(json), forceSpec, conditions);
    }
}
