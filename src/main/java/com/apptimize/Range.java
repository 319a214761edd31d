/*
 * Pair of integer bounds kept as given, with no order check, and serialized as a two-element JSON
 * array.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

class Range {
    private final int start;
    private final int end;

    Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    static Range fromJson(JSONArray json) throws JSONException {
        // Reads only the first two elements; more are ignored, and a shorter array throws
        // JSONException.
        return new Range(json.getInt(0), json.getInt(1));
    }

    JSONArray toJson() {
        return new JSONArray().put(start).put(end);
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }
}
