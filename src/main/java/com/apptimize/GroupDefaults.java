package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defaults entry whose value is a list of enrollment groups. The constructor parses the JSON array
 * under VALUE_KEY, one element at a time through EnrollmentGroup.fromJson. writeValue rebuilds
 * that array from each group's toJson.
 */
class GroupDefaults extends ConfigDefaults<List<EnrollmentGroup>> {
    static final String TYPE = "";

    GroupDefaults(JSONObject json) throws JSONException {
        // getJSONArray throws when the value is missing, null or not an array, so the group list
        // is never null.
        super(json, TYPE, parseGroups(json.getJSONArray(VALUE_KEY)));
    }

    private static List<EnrollmentGroup> parseGroups(JSONArray array) throws JSONException {
        List<EnrollmentGroup> groups = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            groups.add(EnrollmentGroup.fromJson(array.getJSONObject(i)));
        }
        return groups;
    }

    @Override
    void writeValue(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        // The groups are written in list order, which keeps the order they were parsed in.
        for (EnrollmentGroup group : value) {
            array.put(group.toJson());
        }
        json.put(VALUE_KEY, array);
    }
}
