/*
 * Tracks the view tree under one root view for an activity, an object or a view, and keeps a
 * RouteMatcher narrowed by the recorded event paths. Each update, apply or addNode first narrows
 * the given matcher again from scratch through every stored path in order. It then rebuilds or
 * refreshes the tracked root obtained from the ViewTrackerFactory. The root view is held weakly.
 * Until a root has been tracked, toJson returns an empty object and propagate does nothing.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class ComponentState implements ViewNode {
    private static final String TAG = ComponentState.class.getSimpleName();
    /**
     * Event records in the order they were added. The constructor adds the first one and nothing
     * removes them, so the list is never empty.
     */
    private final List<EventRecord> paths = new ArrayList<EventRecord>();
    /**
     * Held weakly so this state does not keep the view alive. update stops early once the view has
     * been collected.
     */
    private final WeakReference<View> rootView;
    private final ViewTrackerFactory factory;
    private RouteMatcher state;
    private TrackedViewNode root;

    private ComponentState(EventRecord record, View rootView, RouteMatcher matcher, ViewTrackerFactory factory) {
        this.paths.add(record);
        this.rootView = new WeakReference<View>(rootView);
        this.factory = factory;
        // narrow reads paths, so the record must be added before this call.
        this.state = narrow(matcher);
    }

    static ComponentState forActivity(Activity activity, RouteMatcher matcher, ViewTrackerFactory factory) {
        // Activities get no context class, and their window's decor view serves as the root.
        EventRecord record = ComponentFactory.create(ApptimizeRuntime.STRINGS[5], activity.getClass(), null);
        return new ComponentState(record, activity.getWindow().getDecorView(), matcher, factory);
    }

    static ComponentState forObject(Object object, View view, Integer index, RouteMatcher matcher, ViewTrackerFactory factory) {
        EventRecord record = ComponentFactory.createIndexed(ApptimizeRuntime.STRINGS[4], object.getClass(), null, index);
        return new ComponentState(record, view, matcher, factory);
    }

    static ComponentState forView(ViewRef ref, Activity activity, View view, RouteMatcher matcher, ViewTrackerFactory factory) {
        EventRecord record = ComponentFactory.create(ApptimizeRuntime.STRINGS[3], ref.get().getClass(), activity.getClass());
        return new ComponentState(record, view, matcher, factory);
    }

    /**
     * Narrows with the first path, then expands and narrows again for each later path, sharing one
     * MatchContext. With paths [a, b] the result is matcher.narrow(a).expandAndNarrow(b).
     */
    private RouteMatcher narrow(RouteMatcher matcher) {
        MatchContext context = new MatchContext();
        RouteMatcher narrowed = matcher.narrow(paths.get(0), context);
        for (int i = 1; i < paths.size(); i++) {
            narrowed = narrowed.expandAndNarrow(paths.get(i), context);
        }
        return narrowed;
    }

    // Tracks the views under the root anew, as after a layout change.
    void update(RouteMatcher matcher) {
        state = narrow(matcher);
        View view = rootView.get();
        // When the view has been collected, the new matcher is kept but the tracked tree is left
        // untouched.
        if (view == null) {
            return;
        }
        TrackedViewNode previous = root;
        root = factory.getOrCreateView(view, this, null);
        // Only when the factory hands back the same tracker as before are its children replaced
        // here, so the changed layout is picked up.
        if (previous == root) {
            root.replaceChildren();
        }
    }

    // Applies changed rules to the views already tracked.
    void apply(RouteMatcher matcher) {
        state = narrow(matcher);
        // With nothing tracked yet, fall back to a full update. update narrows again, repeating
        // the work just done.
        if (root == null) {
            update(matcher);
            return;
        }
        root.update();
    }

    /**
     * The new path joins the narrowing straight away, because apply runs at once and narrows
     * through every stored path.
     */
    void addNode(EventRecord record, RouteMatcher matcher) {
        paths.add(record);
        apply(matcher);
    }

    @Override
    public RouteMatcher getState() {
        return state;
    }

    @Override
    public List<EventRecord> collectPaths() {
        // Returns a copy, so callers cannot change the stored paths.
        return new ArrayList<EventRecord>(paths);
    }

    @Override
    public JSONObject toJson() {
        // No root has been tracked yet, so an empty object is returned.
        if (root == null) {
            return new JSONObject();
        }
        try {
            return root.toJson();
        } catch (JSONException e) {
            ApptimizeLogger.logWarningWithThrowable(TAG, "", e);
            return new JSONObject();
        }
    }

    @Override
    public void propagate(boolean updateNonFrozen, Set<ViewNode> hierarchyPointers) {
        if (root != null) {
            root.propagate(updateNonFrozen, hierarchyPointers);
        }
    }
}
