/*
 * Experiment value that holds a string. parse reads the key, value and default flag through the
 * shared readers, and converts the value with String.valueOf, so a non-string value is stored as
 * its text.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StringValue extends ExperimentValue<String> {
    static final String TYPE = String.class.getSimpleName();

    public StringValue(String key, String value, boolean isDefault, ForceConditions forceSpec, RequiredConditions conditions) {
        super(TYPE, key, value, isDefault, forceSpec, conditions);
    }

    static StringValue parse(JSONObject json, ForceConditions forceSpec, RequiredConditions conditions) throws JSONException {
        return new StringValue(readKey(json), String.valueOf(readValue(json)), readDefault(json), forceSpec, conditions);
    }

    public String getStringValue() {
        return getValue();
    }
}
