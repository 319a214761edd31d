/*
 * Operations on a stored JSON document: clear, flush, key lookup, object entries as events, count
 * and copy.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface StoredDocument {
    public abstract void clear();

    public abstract void flush();

    public abstract String lookup(String s);

    public abstract List<JSONObject> getEvents();

    public abstract int getCount();

    public abstract JSONObject toJson();
}
