package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ParamSource extends ValueSource {
    ParamSource(String paramName) {
        super(paramName);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        json.put("", name);
    }

    @Override
    Object getValue(Evaluation evaluation) {
        return evaluation.defaults.get(name);
    }
}
