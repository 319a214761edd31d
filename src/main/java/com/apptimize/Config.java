/*
 * Abstract leaf rule node that holds one typed value plus force and required conditions. parse
 * reads the type, builds the shared condition parts, and then hands off to the parser of the
 * matching subclass. toJsonObject writes the same parts back and lets the subclass add its value.
 * The class also builds lookup keys from a prefix, an optional namespace and a name, and accepts
 * visitors as a node with no children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class Config extends ConditionalNode {
    private static final String TYPE_KEY = "";
    private static final String KEY_SEPARATOR = "";

    Config(ForceConditions forceSpec, RequiredConditions conditions) {
        super(forceSpec, conditions);
    }

    public static Config parse(JSONObject json, ApptimizeContext context) throws JSONException {
        // getString throws if the type key is missing.
        String type = json.getString(TYPE_KEY);
        // Conditions are parsed before the type is checked, so a bad condition fails even when the
        // type is unknown.
        ForceConditions forceSpec = ForceConditions.fromJson(json, context);
        RequiredConditions conditions = RequiredConditions.fromJson(json, context);
        if (OverrideValue.TYPE.equals(type)) {
            return OverrideValue.parse(json, forceSpec, conditions);
        } else if (StringValue.TYPE.equals(type)) {
            return StringValue.parse(json, forceSpec, conditions);
        } else if (IntegerValue.TYPE.equals(type)) {
            return IntegerValue.parse(json, forceSpec, conditions);
        } else if (DoubleValue.TYPE.equals(type)) {
            return DoubleValue.parse(json, forceSpec, conditions);
        } else if (EnrollmentValue.TYPE.equals(type)) {
            return EnrollmentValue.parse(json, forceSpec, conditions);
        }
        // An unrecognised type throws a JSONException carrying the type string.
        throw new JSONException(type);
    }

    /**
     * The first entry that fails to parse throws, and no partial list is returned.
     */
    static List<Config> parseList(JSONArray array, ApptimizeContext context) throws JSONException {
        List<Config> configs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            configs.add(parse(array.getJSONObject(i), context));
        }
        return configs;
    }

    static JSONArray toJsonArray(List<Config> configs) throws JSONException {
        JSONArray array = new JSONArray();
        for (Config config : configs) {
            array.put(config.toJsonObject());
        }
        return array;
    }

    /**
     * With prefix p, namespace n and name x, the key is p, then n, then the separator, then x. A
     * null namespace drops both n and the separator, giving p followed by x.
     */
    public static String buildKey(String prefix, String namespace, String name) {
        StringBuilder key = new StringBuilder(prefix);
        if (namespace != null) {
            key.append(namespace).append(KEY_SEPARATOR);
        }
        return key.append(name).toString();
    }

    public static String describeKey(String key) {
        // String.valueOf turns a null key into the text null instead of throwing.
        return String.valueOf(key);
    }

    abstract String getType();

    /**
     * Writes the type, then the force conditions, then the required conditions, then the subclass
     * value, all into one object.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(TYPE_KEY, getType());
        forceSpec.writeTo(json);
        conditions.writeTo(json);
        writeValue(json);
        return json;
    }

    abstract void writeValue(JSONObject json) throws JSONException;

    @Override
    public boolean accept(SelectorVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        // Leaf node: always an empty, immutable child list.
        return Collections.emptyList();
    }
}
