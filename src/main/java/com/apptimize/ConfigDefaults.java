/*
 * Abstract holder of a default value with an id, a percentage and a type, read from and written to
 * JSON. fromJson picks the subclass from the type string, and each subclass supplies its own
 * value. toJson writes the common fields and then lets the instance write its value.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ConfigDefaults<T> {
    private static final String ID_KEY = "";
    private static final String PERCENTAGE_KEY = "";
    private static final String TYPE_KEY = "";
    static final String VALUE_KEY = "";

    private final long id;
    private final double percentage;
    private final String type;
    final T value;

    ConfigDefaults(JSONObject json, String type, T value) throws JSONException {
        // getLong and getDouble throw if the id or the percentage is missing or not numeric.
        this.id = json.getLong(ID_KEY);
        this.percentage = json.getDouble(PERCENTAGE_KEY);
        this.type = type;
        this.value = value;
    }

    static ConfigDefaults fromJson(JSONObject json, String type) throws JSONException {
        if (OverrideDefaults.TYPE.equals(type)) {
            return new OverrideDefaults(json);
        } else if (StringDefaults.TYPE.equals(type)) {
            return new StringDefaults(json);
        } else if (IntegerDefaults.TYPE.equals(type)) {
            return new IntegerDefaults(json);
        } else if (DoubleDefaults.TYPE.equals(type)) {
            return new DoubleDefaults(json);
        } else if (GroupDefaults.TYPE.equals(type)) {
            return new GroupDefaults(json);
        }
        // An unknown type throws a JSONException carrying the type.
        throw new JSONException(type);
    }

    static JSONObject toJson(ConfigDefaults defaults) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ID_KEY, defaults.id);
        json.put(PERCENTAGE_KEY, defaults.percentage);
        json.put(TYPE_KEY, defaults.type);
        // Calls the instance's writeValue, which subclasses may override.
        defaults.writeValue(json);
        return json;
    }

    void writeValue(JSONObject json) throws JSONException {
        // A null value is written as JSONObject.NULL so the key is still present, whereas put with
        // a plain null would remove it.
        json.put(VALUE_KEY, value == null ? JSONObject.NULL : value);
    }

    T getValue() {
        return value;
    }

    public long getId() {
        return id;
    }

    public double getPercentage() {
        return percentage;
    }
}
