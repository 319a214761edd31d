package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Integer defaults entry whose value may be null.
 */
class IntegerDefaults extends ConfigDefaults<Integer> {
    static final String TYPE = "";

    IntegerDefaults(JSONObject json) throws JSONException {
        // org.json's isNull is true both for a JSON null and for a missing key, so either case
        // gives a null value instead of an exception.
        super(json, TYPE, json.isNull(VALUE_KEY) ? null : Integer.valueOf(json.getInt(VALUE_KEY)));
    }
}
