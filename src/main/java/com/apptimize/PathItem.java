package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class PathItem {
    static final String[] KEYS = {"", "", "", ""};
    private final Long event;

    PathItem(Long event) {
        this.event = event;
    }

    // An item naming a property sets it on the view; any other is an action run on the view's start or end.
    static PathItem fromJson(JSONObject json) throws JSONException {
        Long event = json.has(KEYS[0]) ? Long.valueOf(json.optLong(KEYS[0])) : null;
        if (json.has(KEYS[1])) {
            return new PropertySpec(event, json.getString(KEYS[1]), json.get(KEYS[2]));
        }
        return new ViewAction(event, json.getString(KEYS[3]));
    }

    Long getEvent() {
        return event;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], event);
        return json;
    }
}
