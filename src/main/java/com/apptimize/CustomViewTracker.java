/*
 * View tracker whose children are the direct children of its view, when that view is a ViewGroup.
 * Each child is obtained from the factory together with its index.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

class CustomViewTracker extends ViewTracker {
    private final ViewTrackerFactory factory;

    CustomViewTracker(View view, ViewNode provider, Integer index, ViewTrackerFactory factory) {
        super(view, provider, index, factory);
        this.factory = factory;
    }

    @Override
    protected List<TrackedViewNode> collectChildren() {
        List<TrackedViewNode> children = new ArrayList<TrackedViewNode>();
        View view = getViewRef().get();
        // A view that is not a group, or one already collected, yields an empty list.
        if (!(view instanceof ViewGroup)) {
            return children;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Index i is the child's position in the group, for example 0 for the first child.
            children.add(factory.getOrCreateAdapterView(group.getChildAt(i), this, i));
        }
        return children;
    }
}
