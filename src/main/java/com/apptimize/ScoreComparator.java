/*
 * Orders route nodes by descending score looked up in a shared map, so a sort puts the
 * highest-scoring node first. The matcher argument is not kept.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

final class ScoreComparator implements Comparator<RouteNode> {
    final Map<RouteNode, Integer> points;

    ScoreComparator(RouteMatcher matcher, Map<RouteNode, Integer> points) {
        this.points = points;
    }

    @Override
    public int compare(RouteNode a, RouteNode b) {
        // Comparing b to a reverses the natural order. Every compared node must have an entry in
        // points, or the unboxing throws NullPointerException.
        return points.get(b).compareTo(points.get(a));
    }
}
