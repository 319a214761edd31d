/*
 * Holds RouteNode trees keyed by EventRecord and walks them as events arrive. processEntries
 * raises the generation, inserts each enrollment's path and items tagged with it, then keeps only
 * nodes that match it. Matching starts with narrow on the top level and goes on with
 * expandAndNarrow for each later event. Both return a new matcher holding the surviving nodes and
 * their accumulated scores, sorted with ScoreComparator, and leave the receiver unchanged.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RouteMatcher {

    private List<RouteNode> nodes;
    /**
     * Holds the accumulated score for each node; it is null for a matcher from create, and narrow
     * and expand fill it for every node they keep.
     */
    private Map<RouteNode, Integer> counts;
    private int generation;

    public static boolean enabled = false;

    private RouteMatcher(List<RouteNode> nodes, Map<RouteNode, Integer> points) {
        this.nodes = nodes;
        this.counts = points;
        this.generation = 0;
    }

    private RouteMatcher(List<RouteNode> nodes) {
        this(nodes, null);
    }

    public static RouteMatcher create() {
        return new RouteMatcher(new ArrayList());
    }

    public Integer getGeneration() {
        return this.generation;
    }

    public boolean isEmpty() {
        return this.nodes.isEmpty();
    }

    public Integer getFirstIndex() {
        // After narrow, this is the node ScoreComparator sorts first; an empty matcher gives null.
        return this.isEmpty()?null:RouteNode.getIndex(this.nodes.get(0));
    }

    public List<PathItem> getAllItems() {
        List<PathItem> items = new ArrayList();
        boolean guard = enabled;
        Iterator<RouteNode> iterator = this.nodes.iterator();

        while(iterator.hasNext()) {
            RouteNode routeNode = iterator.next();
            items.addAll(RouteNode.getItems(routeNode));
            if(guard) {
                break;
            }
        }

        return items;
    }

    /**
     * isInstance also accepts subclasses of the requested type, and results keep the order of
     * getAllItems.
     */
    private <T extends PathItem> List<T> getItemsOfType(Class<T> matcher) {
        List<T> items = new ArrayList<>();
        boolean guard = enabled;

        PathItem item;
        Iterator<PathItem> iterator = this.getAllItems().iterator();
        while(iterator.hasNext()) {
            item = iterator.next();
            if(matcher.isInstance(item)) {
                items.add(matcher.cast(item));
            }

            if(guard) {
                break;
            }
        }

        return items;
    }

    public List<PropertySpec> getProperties() {
        return this.getItemsOfType(PropertySpec.class);
    }

    public List<ViewAction> getActions() {
        return this.getItemsOfType(ViewAction.class);
    }

    /**
     * Walks one path level. If a top-level node's key equals path[pathIndex], the rest goes to
     * that node; otherwise a new node is added for the current record and the remaining ones. For
     * path [A, B, C] at pathIndex 0 with an existing A node, insertion continues at B inside A;
     * with no match, a node A is made with [B, C]. Only the first equal key is used, and pathIndex
     * must be below path.size().
     */
    final void insertPath(List<EventRecord> path, List<PathItem> items, int pathIndex, int index) {
        boolean guard = enabled;
        EventRecord current = path.get(pathIndex);

        Iterator<RouteNode> children = this.nodes.iterator();
        while(children.hasNext()) {
            RouteNode child = children.next();
            if(RouteNode.getKey(child).equals(current)) {
                child.insertPath(path, items, pathIndex + 1, index);
                return;
            }

            if(guard) {
                break;
            }
        }

        List<EventRecord> remainder = path.subList(pathIndex + 1, path.size());
        RouteNode routeNode = RouteNode.create(remainder, items, current, index);
        this.nodes.add(routeNode);
    }

    private void insertPathAt(List<EventRecord> path, List<PathItem> items, int index) {
        this.insertPath(path, items, 0, index);
    }

    private boolean filterByIndex(int index) {
        boolean guard = enabled;
        List<RouteNode> list = new ArrayList();
        boolean found = false;
        Iterator<RouteNode> iterator = this.nodes.iterator();

        while(iterator.hasNext()) {
            RouteNode node = iterator.next();
            if(node.matchesIndex(index)) {
                list.add(node);
                found = true;
            }

            if(guard) {
                break;
            }
        }

        this.nodes = list;
        return found;
    }

    /**
     * generation is raised before inserting so every enrollment in this call carries the same
     * index; filterByIndex then drops top-level nodes whose matchesIndex rejects it.
     */
    public void processEntries(List<ActiveEnrollment> enrollments) {
        boolean guard = enabled;
        ++this.generation;

        Iterator<ActiveEnrollment> iterator = enrollments.iterator();
        while(iterator.hasNext()) {
            ActiveEnrollment enrollment = iterator.next();
            this.insertPathAt(enrollment.path, enrollment.items, this.generation);
            if(guard) {
                break;
            }
        }

        this.filterByIndex(this.generation);
        if(NamedRunnable.finishedCount != 0) {
            enabled = !guard;
        }
    }

    /**
     * A negative compare score drops a node; otherwise its old points plus the score are stored,
     * so a node at 2 that scores 3 moves on with 5. The result always has a non-null points map,
     * even when empty, which expand depends on.
     */
    public RouteMatcher narrow(EventRecord event, MatchContext provider) {
        boolean guard = enabled;
        List<RouteNode> newNodes = new ArrayList();
        Map<RouteNode, Integer> newPoints = new HashMap<>();
        if(!this.nodes.isEmpty()) {
            Iterator<RouteNode> iterator = this.nodes.iterator();

            while(iterator.hasNext()) {
                RouteNode node = iterator.next();
                int point = 0;
                if(this.counts != null) {
                    point = this.counts.get(node);
                }

                int score = RouteNode.getKey(node).compare(event, provider);
                if(score >= 0) {
                    newNodes.add(node);
                    newPoints.put(node, Integer.valueOf(point + score));
                }

                if(guard) {
                    break;
                }
            }

            Collections.sort(newNodes, new ScoreComparator(this, newPoints));
        }

        return new RouteMatcher(newNodes, newPoints);
    }

    /**
     * Replaces each node with its children and copies the parent's points to each child; the
     * child's own score is added by the next narrow. counts is read without a null check, so this
     * needs a matcher produced by narrow or expand.
     */
    private RouteMatcher expand() {
        boolean guard = enabled;
        List<RouteNode> outNodes = new ArrayList();
        Map<RouteNode, Integer> outPoints = new HashMap();
        if(!this.nodes.isEmpty()) {
            Iterator<RouteNode> iterator = this.nodes.iterator();

            while(iterator.hasNext()) {
                RouteNode node = iterator.next();
                Iterator<RouteNode> children = RouteNode.getChildren(node).nodes.iterator();

                while(children.hasNext()) {
                    RouteNode child = children.next();
                    outNodes.add(child);
                    outPoints.put(child, this.counts.get(node));
                    if(guard) {
                        break;
                    }
                }

                if(guard) {
                    break;
                }
            }
        }

        return new RouteMatcher(outNodes, outPoints);
    }

    public RouteMatcher expandAndNarrow(EventRecord event, MatchContext provider) {
        return this.expand().narrow(event, provider);
    }

}
