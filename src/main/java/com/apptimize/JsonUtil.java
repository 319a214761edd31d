/*
 * Converts in both directions between org.json trees and plain Java maps and lists. toMap and
 * toList turn nested JSONObjects and JSONArrays into HashMaps and ArrayLists, and JSONObject.NULL
 * into null. toJsonObject and toJsonArray do the reverse: they turn every Map and Collection into
 * a JSON container and null into JSONObject.NULL. Other values, such as strings and numbers, pass
 * through unchanged either way. The helpers call each other recursively, so nesting depth is
 * unlimited apart from the stack.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonUtil {
    private JsonUtil() {
    }

    static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns the stored value without type checks, so every kind of value reaches the
            // converter.
            map.put(key, fromJsonValue(json.opt(key)));
        }
        return map;
    }

    static List<Object> toList(JSONArray json) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < json.length(); i++) {
            list.add(fromJsonValue(json.opt(i)));
        }
        return list;
    }

    static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // String.valueOf accepts any key type. Two keys with the same string form collide, and
            // the later one overwrites the earlier.
            json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
        }
        return json;
    }

    static JSONArray toJsonArray(Collection<?> list) throws JSONException {
        JSONArray json = new JSONArray();
        for (Object item : list) {
            // Any Collection is accepted, including sets, whose iteration order then decides the
            // array order.
            json.put(toJsonValue(item));
        }
        return json;
    }

    private static Object fromJsonValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // For example, {"a": null} becomes a map in which the key a is present and mapped to null.
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof Map) {
            return toJsonObject((Map<?, ?>) value);
        } else if (value instanceof Collection) {
            return toJsonArray((Collection<?>) value);
        }
        // JSONObject.put with a null value removes the key, so null is mapped to JSONObject.NULL
        // to keep it. For example, a map entry a to null is written as "a": null.
        return value == null ? JSONObject.NULL : value;
    }
}
