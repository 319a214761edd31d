/*
 * String-typed default whose value comes from the value key of its JSON, or null when that key is
 * absent.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StringDefaults extends ConfigDefaults<String> {
    static final String TYPE = "";

    StringDefaults(JSONObject json) throws JSONException {
        super(json, TYPE, json.optString(VALUE_KEY, null));
    }
}
