/*
 * Converts an enrollment, made of an ordered list of event records and a list of path items, to
 * and from org.json objects, either singly or as a whole list. fromJson and parseList rebuild
 * objects from a JSONObject or a JSONArray, and toJson and encodeList write them back. Each event
 * record and each path item is converted by its own type.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ActiveEnrollment {
    private static final String PATH_KEY = "";
    private static final String ITEMS_KEY = "";

    final List<EventRecord> path;
    final List<PathItem> items;
    static int counter;

    ActiveEnrollment(List<EventRecord> path, List<PathItem> items) {
        this.path = path;
        this.items = items;
    }

    /**
     * Both arrays are read in their stored order, so list positions survive a round trip through
     * toJson. A missing key or a non-object element makes the org.json getters throw
     * JSONException, so no partly built enrollment is returned.
     */
    static ActiveEnrollment fromJson(JSONObject json) throws JSONException {
        List<EventRecord> path = new ArrayList<>();
        JSONArray pathJson = json.getJSONArray(PATH_KEY);
        for (int i = 0; i < pathJson.length(); i++) {
            path.add(EventRecord.fromJson(pathJson.getJSONObject(i)));
        }
        List<PathItem> items = new ArrayList<>();
        JSONArray itemsJson = json.getJSONArray(ITEMS_KEY);
        for (int i = 0; i < itemsJson.length(); i++) {
            items.add(PathItem.fromJson(itemsJson.getJSONObject(i)));
        }
        return new ActiveEnrollment(path, items);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Event records are written as a whole list through EventRecord.serialize, while path
        // items are converted one by one below.
        json.put(PATH_KEY, EventRecord.serialize(path));
        JSONArray itemsJson = new JSONArray();
        for (PathItem item : items) {
            itemsJson.put(item.toJson());
        }
        json.put(ITEMS_KEY, itemsJson);
        return json;
    }

    /**
     * Elements are parsed in array order. The first bad element aborts the whole list with
     * JSONException.
     */
    static List<ActiveEnrollment> parseList(JSONArray array) throws JSONException {
        List<ActiveEnrollment> enrollments = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            enrollments.add(fromJson(array.getJSONObject(i)));
        }
        return enrollments;
    }

    static JSONArray encodeList(List<ActiveEnrollment> enrollments) throws JSONException {
        JSONArray array = new JSONArray();
        for (ActiveEnrollment enrollment : enrollments) {
            array.put(enrollment.toJson());
        }
        return array;
    }
}
