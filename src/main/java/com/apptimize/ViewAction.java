/*
 * Path item that carries a trigger string beside its event. Its JSON is the base item's JSON with
 * the trigger added under the fourth entry of the inherited key table.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ViewAction extends PathItem {
    private final String trigger;

    ViewAction(Long event, String trigger) {
        super(event);
        this.trigger = trigger;
    }

    String getTrigger() {
        return trigger;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put(KEYS[3], trigger);
        return json;
    }
}
