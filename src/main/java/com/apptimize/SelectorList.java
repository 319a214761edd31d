package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class SelectorList {
    private static final SelectorList EMPTY = new SelectorList(Collections.<Range>emptyList());
    private final List<Range> selectors;

    private SelectorList(List<Range> selectors) {
        this.selectors = selectors;
    }

    static SelectorList empty() {
        return EMPTY;
    }

    static SelectorList fromJson(JSONArray json) throws JSONException {
        List<Range> selectors = new ArrayList<Range>();
        for (int i = 0; i < json.length(); i++) {
            selectors.add(Range.fromJson(json.getJSONArray(i)));
        }
        return new SelectorList(Collections.unmodifiableList(selectors));
    }

    JSONArray toJson() {
        JSONArray json = new JSONArray();
        for (Range range : selectors) {
            json.put(range.toJson());
        }
        return json;
    }

    List<Range> getSelectors() {
        return selectors;
    }
}
