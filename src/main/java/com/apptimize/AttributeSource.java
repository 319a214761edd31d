package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class AttributeSource extends ValueSource {
    AttributeSource(String attributeName) {
        super(attributeName);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        json.put("", name);
    }

    @Override
    Object getValue(Evaluation evaluation) {
        return evaluation.attributes.get(name);
    }
}
