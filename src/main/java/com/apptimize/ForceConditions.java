/*
 * Immutable list of conditions that is read from, and written to, a JSON array under one key.
 * fromJson treats a missing array as empty. writeTo omits the key entirely when the list is empty,
 * so an empty set is written as an absent key and reads back as empty. DEFAULT is one shared empty
 * instance.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ForceConditions {
    public static final ForceConditions DEFAULT = new ForceConditions(Collections.<Condition>emptyList());
    private static final String CONDITIONS_KEY = "";

    private final List<Condition> conditions;

    public ForceConditions(List<Condition> conditions) {
        // The list is copied and then wrapped, so later changes to the caller's list are not seen
        // here.
        this.conditions = Collections.unmodifiableList(new ArrayList<Condition>(conditions));
    }

    static ForceConditions fromJson(JSONObject json, ApptimizeContext context) throws JSONException {
        List<Condition> conditions = new ArrayList<>();
        JSONArray array = json.optJSONArray(CONDITIONS_KEY);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object, which aborts the whole
                // read.
                conditions.add(Condition.fromJson(array.getJSONObject(i), context));
            }
        }
        return new ForceConditions(conditions);
    }

    void writeTo(JSONObject json) throws JSONException {
        // Nothing is written for an empty list, which keeps the output free of empty arrays.
        if (!conditions.isEmpty()) {
            JSONArray array = new JSONArray();
            for (Condition condition : conditions) {
                array.put(condition.toJson());
            }
            json.put(CONDITIONS_KEY, array);
        }
    }

    List<Condition> getConditions() {
        return conditions;
    }
}
