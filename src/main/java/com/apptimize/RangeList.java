/*
 * Unmodifiable list of ranges, read from and written to a JSON array of two-element arrays, with
 * one shared empty instance.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class RangeList {
    /**
     * Shared empty instance; Collections.emptyList already rejects changes.
     */
    private static final RangeList EMPTY = new RangeList(Collections.<Range>emptyList());
    private final List<Range> ranges;

    private RangeList(List<Range> ranges) {
        this.ranges = ranges;
    }

    static RangeList empty() {
        return EMPTY;
    }

    static RangeList fromJson(JSONArray json) throws JSONException {
        List<Range> ranges = new ArrayList<Range>();
        for (int i = 0; i < json.length(); i++) {
            // Every element must itself be an array, or getJSONArray throws JSONException and the
            // whole parse fails.
            ranges.add(Range.fromJson(json.getJSONArray(i)));
        }
        // The wrapper stops getRanges callers from changing the list.
        return new RangeList(Collections.unmodifiableList(ranges));
    }

    JSONArray toJson() {
        JSONArray json = new JSONArray();
        for (Range range : ranges) {
            json.put(range.toJson());
        }
        return json;
    }

    List<Range> getRanges() {
        return ranges;
    }
}
