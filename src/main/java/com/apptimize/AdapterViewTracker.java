/*
 * Tracks an adapter view's children by their adapter position rather than by their index among the
 * view's child views. Each qualifying child is obtained through the factory's
 * getOrCreateAdapterView with that position, and clickable views report their own click-action
 * tag.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AdapterViewTracker extends ViewTracker {

    /**
     * Held weakly so the tracker does not keep the view alive; once the view is collected,
     * collectChildren returns an empty list.
     */
    private final WeakReference<AdapterView> adapterRef;
    private final ViewTrackerFactory factory;

    public AdapterViewTracker(AdapterView view, ViewNode provider, Integer index, ViewTrackerFactory factory) {
        super(view, provider, index, factory);
        this.adapterRef = new WeakReference<AdapterView>(view);
        this.factory = factory;
    }

    @Override
    protected List<TrackedViewNode> collectChildren() {
        List<TrackedViewNode> children = new ArrayList();
        AdapterView view = adapterRef.get();
        if (view == null) {
            return children;
        }

        // The child count is read once before the loop, so children added or removed during the
        // loop are not seen.
        for (int i = 0, children_count = view.getChildCount(); i < children_count; i++) {
            // Children for which the factory's isViewNotOfClass returns false are skipped and get
            // no tracker.
            if (!factory.isViewNotOfClass(view.getChildAt(i))) {
                continue;
            }

            View child = view.getChildAt(i);
            // getPositionForView supplies the index, so a recycled child view is tracked under the
            // item it currently shows.
            children.add(factory.getOrCreateAdapterView(child, this, view.getPositionForView(child)));
        }

        return children;
    }

    @Override
    protected JSONArray collectClickActions(View view) {
        JSONArray actions = new JSONArray();
        // The actions array stays empty for a non-clickable view.
        if (view.isClickable()) {
            actions.put(clickableTag);
        }

        return actions;
    }

    /**
     * Built once at class load by XOR-ing each character with a mask chosen by its position modulo
     * 5, then interned.
     */
    private static final String clickableTag;
    static {
        char[] chars = "".toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 110;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        clickableTag = new String(chars).intern();
    }
}
