/*
 * Contract for nodes in the tracked view tree: each exposes a route matcher state, collects event
 * records, serializes to JSON and propagates updates through a set of nodes.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

interface ViewNode {
    RouteMatcher getState();

    List<EventRecord> collectPaths();

    JSONObject toJson() throws JSONException;

    void propagate(boolean updateNonFrozen, Set<ViewNode> hierarchyPointers);
}
