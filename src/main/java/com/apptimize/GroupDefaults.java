package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GroupDefaults extends ConfigDefaults {
    static final String TYPE = "";

    private final List<EnrollmentGroup> value;

    GroupDefaults(JSONObject json) throws JSONException {
        super(json);
        List<EnrollmentGroup> groups = new ArrayList<>();
        JSONArray array = json.getJSONArray(VALUE_KEY);
        for (int i = 0; i < array.length(); i++) {
            groups.add(EnrollmentGroup.fromJson(array.getJSONObject(i)));
        }
        this.value = groups;
    }

    @Override
    String getType() {
        return TYPE;
    }

    @Override
    void writeValue(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        for (EnrollmentGroup group : value) {
            array.put(group.toJson());
        }
        json.put(VALUE_KEY, array);
    }

    Iterable<EnrollmentGroup> getValue() {
        return value;
    }
}
