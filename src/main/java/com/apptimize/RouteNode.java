/*
 * A trie node keyed by an EventRecord. It keeps path items where an inserted path ends and hands
 * longer paths to a child RouteMatcher. Each node carries a generation index, and an insert with a
 * different index first clears the node's items and children, so data from different generations
 * never mix. create builds a node and inserts the remainder starting at position 0, and the static
 * getters expose the node's parts.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

final class RouteNode {
    private final EventRecord key;
    private RouteMatcher children;
    private List<PathItem> items;
    private int index;

    private RouteNode(EventRecord key, int index) {
        this.key = key;
        this.index = index;
        this.children = RouteMatcher.create();
        this.items = new ArrayList<PathItem>();
    }

    static RouteNode create(List<EventRecord> remainder, List<PathItem> items, EventRecord key, int index) {
        RouteNode node = new RouteNode(key, index);
        // With an empty remainder, pathIndex 0 already equals the size, so the items are stored on
        // this node directly.
        node.insertPath(remainder, items, 0, index);
        return node;
    }

    static Integer getIndex(RouteNode node) {
        return node.index;
    }

    static List<PathItem> getItems(RouteNode node) {
        return node.items;
    }

    static EventRecord getKey(RouteNode node) {
        return node.key;
    }

    static RouteMatcher getChildren(RouteNode node) {
        return node.children;
    }

    // A node first reached by a newer generation drops what the older one left on it.
    void insertPath(List<EventRecord> path, List<PathItem> items, int pathIndex, int index) {
        if (this.index != index) {
            this.index = index;
            this.items = new ArrayList<PathItem>();
            this.children = RouteMatcher.create();
        }
        // When pathIndex equals path.size(), the whole path is consumed and the items are kept
        // here. Otherwise the rest goes to the children with the same pathIndex.
        if (pathIndex < path.size()) {
            children.insertPath(path, items, pathIndex, index);
        } else {
            // addAll appends, so repeated inserts of one path in the same generation accumulate
            // items, duplicates included.
            this.items.addAll(items);
        }
    }

    /**
     * Tells whether this node belongs to the given generation.
     */
    boolean matchesIndex(int index) {
        return this.index == index;
    }
}
