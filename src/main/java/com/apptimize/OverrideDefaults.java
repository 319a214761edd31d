/*
 * String-typed ConfigDefaults whose value comes from the JSON value key, or null when that key is
 * absent.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class OverrideDefaults extends ConfigDefaults<String> {
    static final String TYPE = "";

    OverrideDefaults(JSONObject json) throws JSONException {
        super(json, TYPE, json.optString(VALUE_KEY, null));
    }
}
