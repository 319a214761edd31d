package com.apptimize;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class ExpressionSource extends ValueSource {
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");

    ExpressionSource(String expression, Context2 config) {
        super(expression);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        json.put("", name);
    }

    @Override
    Object getValue(Evaluation evaluation) {
        if (evaluation.getDeviceInfo().hasAttribute(name)) {
            return evaluation.getDeviceInfo().getAttribute(name);
        }
        return evaluation.flags.get(name);
    }

    @Override
    boolean isVersion(Evaluation evaluation) {
        Object value = getValue(evaluation);
        return value instanceof String && VERSION.matcher((String) value).matches();
    }
}
