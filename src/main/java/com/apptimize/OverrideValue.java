/*
 * String-valued experiment entry whose value is a method name; parse builds one from JSON plus the
 * given force and required conditions.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class OverrideValue extends ExperimentValue<String> {
    static final String TYPE = "";

    public OverrideValue(String key, String methodName, boolean isDefault, ForceConditions forceSpec, RequiredConditions conditions) {
        super(TYPE, key, methodName, isDefault, forceSpec, conditions);
    }

    static OverrideValue parse(JSONObject json, ForceConditions forceSpec, RequiredConditions conditions) throws JSONException {
        // The cast throws ClassCastException when the stored value is a non-String.
        return new OverrideValue(readKey(json), (String) readValue(json), readDefault(json), forceSpec, conditions);
    }

    /**
     * Returns the stored value itself, since that value is the method name.
     */
    public String getMethodName() {
        return getValue();
    }
}
