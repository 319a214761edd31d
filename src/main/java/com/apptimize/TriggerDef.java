/*
 * Immutable trigger definition made of a name, a reference default and a change state. fromJson
 * needs all four keys, and passes the type string along with the reference object to
 * ConfigDefaults.fromJson.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TriggerDef {
    private static final String NAME_KEY = "";
    private static final String TYPE_KEY = "";
    private static final String REFERENCE_KEY = "";
    private static final String STATE_KEY = "";

    final String name;
    final ConfigDefaults reference;
    final ChangeState state;

    TriggerDef(String name, ConfigDefaults reference, ChangeState state) {
        this.name = name;
        this.reference = reference;
        this.state = state;
    }

    static TriggerDef fromJson(JSONObject json) throws JSONException {
        // getString and getJSONObject throw JSONException when a key is missing or has the wrong
        // kind, so a partial definition fails as a whole.
        return new TriggerDef(json.getString(NAME_KEY), ConfigDefaults.fromJson(json.getJSONObject(REFERENCE_KEY), json.getString(TYPE_KEY)), ChangeState.fromJson(json.getJSONObject(STATE_KEY)));
    }
}
