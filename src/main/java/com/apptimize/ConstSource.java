package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConstSource extends ValueSource {
    ConstSource(String constant) {
        super(constant);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        json.put("", name);
    }

    @Override
    Object getValue(Evaluation evaluation) {
        return name;
    }
}
