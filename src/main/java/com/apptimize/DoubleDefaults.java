/*
 * Reads a numeric default from JSON, keeping null when the value is missing or JSON null.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DoubleDefaults extends ConfigDefaults<Double> {
    static final String TYPE = "";

    DoubleDefaults(JSONObject json) throws JSONException {
        super(json, TYPE, json.isNull(VALUE_KEY) ? null : Double.valueOf(json.getDouble(VALUE_KEY)));
    }
}
