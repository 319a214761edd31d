/*
 * Path item holding a property name and the value to set; toJson adds both to the base JSON that
 * holds the event.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class PropertySpec extends PathItem {
    private final String name;
    private final Object value;

    PropertySpec(Long event, String name, Object value) {
        super(event);
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    Object getValue() {
        return value;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // Writes name and value under the same key indexes that PathItem.fromJson reads them from.
        json.put(KEYS[1], name);
        json.put(KEYS[2], value);
        return json;
    }
}
