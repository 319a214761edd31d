/*
 * Abstract base for typed configuration entries. Each entry carries a string key, a value of type
 * T, a type label and a default flag, on top of the force and required conditions passed to
 * Config. Subclasses' parse methods use the static readers to pull the key, default flag and raw
 * value out of JSON. writeValue puts those same three fields back. Equality compares type, key,
 * default flag and value, while the hash uses only the key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ExperimentValue<T> extends Config {
    private static final String KEY_KEY = "";
    private static final String VALUE_KEY = "";
    private static final String DEFAULT_KEY = "";

    private final String type;
    private final String key;
    private final T value;
    private final boolean isDefault;

    ExperimentValue(String type, String key, T value, boolean isDefault, ForceConditions forceSpec, RequiredConditions conditions) {
        super(forceSpec, conditions);
        this.type = type;
        this.key = key;
        this.value = value;
        this.isDefault = isDefault;
    }

    static String readKey(JSONObject json) throws JSONException {
        return json.getString(KEY_KEY);
    }

    static boolean readDefault(JSONObject json) {
        // An absent default flag reads as false instead of throwing.
        return json.optBoolean(DEFAULT_KEY, false);
    }

    static Object readValue(JSONObject json) throws JSONException {
        // This returns the raw JSON value, which subclasses must convert themselves. It throws
        // when the value key is missing.
        return json.get(VALUE_KEY);
    }

    public String getKey() {
        return key;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    void writeValue(JSONObject json) throws JSONException {
        json.put(KEY_KEY, key);
        json.put(DEFAULT_KEY, isDefault);
        // getValue is used rather than the field, so a subclass override of getValue decides what
        // gets written.
        json.put(VALUE_KEY, getValue());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ExperimentValue)) {
            return false;
        }
        ExperimentValue value = (ExperimentValue) other;
        // The type is compared through getType, so two entries with the same key and value but
        // different type labels are not equal.
        return getType().equals(value.getType()) && key.equals(value.key) && isDefault == value.isDefault && GeneralUtils.valuesEqual(getValue(), value.getValue());
    }

    @Override
    public int hashCode() {
        // This hash stays consistent with equals, because equal entries always have equal keys.
        return key.hashCode();
    }
}
