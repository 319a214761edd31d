/*
 * JSON object describing one variable: its name, its type as ApptimizeVar reports it, and its
 * value after JSONObject.wrap, each stored under a key from a three-entry table.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class VariableJson extends JSONObject {
    private static final String[] keys = {"", "", ""};

    VariableJson(CommandRouter router, ApptimizeVar variable, String name, Object value) throws JSONException {
        put(keys[0], name);
        put(keys[1], ApptimizeVar.getType(variable));
        put(keys[2], JSONObject.wrap(value));
    }
}
