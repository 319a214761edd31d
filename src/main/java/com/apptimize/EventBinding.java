/*
 * Wraps a JSON object of parameters; fromJson and toJson copy it through a string round trip, and
 * merge layers another binding on top.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class EventBinding {
    public static final EventBinding DEFAULT = new EventBinding(new JSONObject());

    private final JSONObject parameters;

    EventBinding(JSONObject parameters) {
        this.parameters = parameters;
    }

    static EventBinding fromJson(JSONObject json) throws JSONException {
        return new EventBinding(new JSONObject(json.toString()));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(parameters.toString());
    }

    /**
     * Keys in other win: {a:1,b:2} merged with {b:3} gives {a:1,b:3}, and neither input changes.
     */
    EventBinding merge(EventBinding other) throws JSONException {
        JSONObject merged = toJson();
        Iterator<String> keys = other.parameters.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            merged.put(key, other.parameters.get(key));
        }
        return new EventBinding(merged);
    }

    public Object get(String name) {
        // opt returns null for an absent name.
        return parameters.opt(name);
    }
}
