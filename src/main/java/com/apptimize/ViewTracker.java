/*
 * Wraps one weakly held view as a node in a tracked tree. Each tracker's match state is derived
 * from its provider's state, narrowed by this view's own path. It forwards the events of matched
 * items and rebuilds its child trackers from the view's child views through the factory. Stored
 * property bindings are written back to the view, while the updating flag and the pending set stop
 * change callbacks from re-entering. Methods that read the view return empty results or do nothing
 * once it has been collected.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will track a view, its changes, and refresh properties
 * when the layout is changed.
 */
public class ViewTracker implements TrackedViewNode {
    /**
     * Used as the log tag for the warnings and verbose messages below.
     */
    static final String tag = ViewTracker.class.getSimpleName();

    private final WeakReference<View> viewRef;
    private ViewNode provider;
    /**
     * Only freeze() sets this, and it is never cleared here. While set, updateProvider keeps the
     * old provider and index, and propagate(false, …) returns early.
     */
    private boolean frozen = false;
    /**
     * Position used in this tracker's path; updateProvider replaces it unless the tracker is
     * frozen.
     */
    private Integer index;
    /**
     * Set to the new state's first index each time applyState takes a new state.
     */
    private Integer version = null;

    private final ViewTrackerFactory factory;
    /**
     * Current match state; child trackers read it through getState when computing their own.
     */
    RouteMatcher state;

    /**
     * Actions of the current state, replaced on each applied state change and scanned by the start
     * and end action methods.
     */
    private List<ViewAction> actions = new ArrayList();
    private final ActivityTaskDispatcher scheduler;
    final ActionRegistry registry;
    private final EventForwarder sink;

    /**
     * Maps each binding to the value that applyBindings writes back to the view when the view's
     * value differs.
     */
    Map<Binding<?, ?, ?>, Object> bindings;
    private List<TrackedViewNode> children;

    /**
     * True while applyBindings writes values, so the change callbacks those writes cause are
     * ignored by onPropertyChanged.
     */
    boolean updating = false;
    /**
     * Bindings whose change is being handled, so a nested callback for the same binding is
     * dropped.
     */
    private Set<Binding<?, ?, ?>> pending = new HashSet<Binding<?, ?, ?>>();

    public ViewTracker(View view, ViewNode provider, Integer index, ViewTrackerFactory factory) {
        this.viewRef = new WeakReference<View>(view);
        this.provider = provider;
        this.index = index;
        bindings = new HashMap<Binding<?,?,?>, Object>();
        this.factory = factory;
        this.registry = factory.getRegistry();
        this.scheduler = factory.getDispatcher();
        this.sink = factory.getEventSink();
        this.children = new ArrayList<TrackedViewNode>();
        this.state = RouteMatcher.create();
    }

    @Override
    public void refresh() {
        // update runs against the existing children before the list is rebuilt, so newly collected
        // children are not updated by this call.
        update();
        children = collectChildren();
    }

    @Override
    public void updateProvider(ViewNode provider, Integer index) {
        if (!frozen) {
            this.provider = provider;
            this.index = index;
        }
        // Recomputes state even when frozen, using the provider and index that were kept.
        update();
    }

    @Override
    public void freeze() {
        frozen = true;
    }

    private RouteMatcher computeState() {
        View view = viewRef.get();
        // A collected view yields an empty matcher, which applyState treats as no match.
        if (view == null) {
            return RouteMatcher.create();
        }

        EventRecord path = createPath(view);
        // The provider's state is expanded and narrowed by this view's path; the context carries
        // the registry, the view and the stored bindings.
        return provider
            .getState()
            .expandAndNarrow(path, new MatchContext(registry, view, bindings));
    }

    @Override
    public void update() {
        applyState(computeState());
    }

    private void applyState(RouteMatcher nextState) {
        // When both the old and the new state are empty nothing happens, so no events are
        // forwarded and version is left unchanged.
        if (!state.isEmpty() || !nextState.isEmpty()) {
            Tracker.logValueWithStack(new StringBuilder().append(strings[6]).append(this.index).append(strings[5]).append(state.getAllItems().size()).toString(), viewRef.get());

            // Assigned before the children update, because each child computes its state from this
            // tracker's getState.
            state = nextState;

            for (TrackedViewNode child : children) {
                child.update();
            }

            // Every item in the new state has its event forwarded on each applied change, not only
            // newly matched items.
            for (PathItem item : state.getAllItems()) {
                Tracker.logValue(strings[7], item);
                sink.forward(item.getEvent());
            }

            actions = state.getActions();

            schedulePropertyRefresh();

            version = nextState.getFirstIndex();
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    protected List<TrackedViewNode> collectChildren() {
        List<TrackedViewNode> children = new ArrayList<TrackedViewNode>();
        View view = viewRef.get();
        if (view == null) {
            return children;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, children_count = viewGroup.getChildCount(); i < children_count; i++) {
                // Children for which the factory's isViewNotOfClass returns false are skipped.
                if (!factory.isViewNotOfClass(viewGroup.getChildAt(i))) {
                    continue;
                }

                // The child's index within the ViewGroup becomes its path index.
                children.add(factory.getOrCreateView(viewGroup.getChildAt(i), this, i));
            }
        }

        return children;
    }

    @Override
    public void replaceChildren() {
        List<TrackedViewNode> oldChildren = this.children;
        // Children are replaced before descendants are gathered, so the set holds only trackers
        // reachable from the new list.
        this.children = collectChildren();

        Set<ViewNode> newDescendants = new HashSet<ViewNode>();
        collectDescendants(newDescendants);

        // An old child that is not among the new descendants, and is not frozen, has its bindings
        // reset; one that is still present is left alone.
        for (TrackedViewNode child : oldChildren) {
            child.propagate(false, newDescendants);
        }
    }

    @Override
    public void collectDescendants(Set<ViewNode> descendants) {
        for (TrackedViewNode child : children) {
            descendants.add(child);
            child.collectDescendants(descendants);
        }
    }

    private JSONObject buildJson() throws JSONException {
        // Must run on the dispatcher's thread, since the dispatcher asserts it before any view is
        // read.
        scheduler.assertThread();

        JSONObject object = new JSONObject();
        View view = viewRef.get();
        if (view == null) {
            return object;
        }
        object = describeView(view);

        JSONArray values = registry.collectViewData(view);
        // Fills each value entry's output field before the values are attached to the object.
        applyValues(view, values);

        if (values.length() == 0) {
            ApptimizeLogger.logForcedVerbose(tag, strings[3] + view.getClass().getName());
        }

        JSONArray children = new JSONArray();
        // Recurses into each child tracker, so the result describes the whole subtree.
        for (ViewNode child : this.children) {
            children.put(child.toJson());
        }

        object.put(strings[4], children);
        object.put(strings[2], values);

        return object;
    }

    private void applyValues(View view, JSONArray values) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            JSONObject value = values.getJSONObject(i);

            // The binding is found by the entry's key field; a stored value for it wins over the
            // value the registry reported.
            Binding<?, ?, ?> binding = registry.findBinding(view, value.getString(strings[22]));
            Object jsonValue;
            if (bindings.containsKey(binding)) {
                jsonValue = bindings.get(binding);
            } else {
                jsonValue = value.get(strings[20]);
            }

            value.put(strings[21], jsonValue);
        }
    }

    @Override
    public RouteMatcher getState() {
        return state;
    }

    @Override
    public List<EventRecord> collectPaths() {
        View view = viewRef.get();
        if (view == null) {
            return new ArrayList<>();
        }

        // The provider's path list gets this view's path appended. For example, a provider
        // returning [root, parent] yields [root, parent, this].
        List<EventRecord> paths = provider.collectPaths();
        EventRecord path = createPath(view);

        paths.add(path);
        return paths;
    }

    protected EventRecord createPath(View v) {
        // Uses the tracker's index, which IndexedViewTracker replaces with its item index.
        return ComponentFactory.createIndexed(strings[1], v.getClass(), null, index);
    }

    private JSONObject describeView(View view) throws JSONException {
        Point offset = ViewUtils.getOffset(view);
        JSONObject json = new JSONObject();
        // Positions are the view's left and top plus the offset from ViewUtils.getOffset. For
        // example, an offset x of 100 and getLeft() of 20 gives an x of 120.
        json.put(strings[19], offset.x + view.getLeft());
        json.put(strings[12], view.getClass().getName());
        json.put(strings[11], EventRecord.serialize(collectPaths()));
        json.put(strings[15], collectClickActions(view));
        json.put(strings[10], createDescriptor(view));
        json.put(strings[16], view.getWidth());
        json.put(strings[18], offset.y + view.getTop());
        json.put(strings[13], view.getHeight());
        json.put(strings[14], ViewUtils.isShown(view));

        if (view instanceof ViewGroup) {
            // Only ViewGroups report the clip-children flag.
            json.put(strings[17], ViewClipUtil.isClipChildren((ViewGroup) view));
        }

        return json;
    }

    private JSONObject createDescriptor(View view) {
        return new ViewDescriptor(this, view);
    }

    protected JSONArray collectClickActions(View view) {
        JSONArray actions = new JSONArray();
        if (view.isClickable()) {
            actions.put(strings[9]);
        }

        return actions;
    }

    @Override
    public void propagate(boolean updateNonFrozen, Set<ViewNode> hierarchyPointers) {
        // A frozen tracker is skipped unless its caller passes true, and children are always
        // called with false, so frozen subtrees below the first level stop here.
        if (frozen && !updateNonFrozen) {
            return;
        }

        // A tracker missing from the set of current descendants gets its stored values written
        // back to its view.
        if (!hierarchyPointers.contains(this)) {
            resetBindings();
        }

        for (ViewNode child : children) {
            child.propagate(false, hierarchyPointers);
        }
    }

    private void resetBindings() {
        // An empty exclusion set means every stored binding is considered.
        applyBindings(Collections.<Binding>emptySet());
    }


    /**
     * Applies the bindings stored for this ViewTracker to its view. Bindings contained in
     * acceptedPropertyUpdates are skipped, and a binding is only applied if the view's current
     * value differs from the stored one.
     *
     * @param acceptedPropertyUpdates a set of bindings that are not applied
     */
    private void applyBindings(Collection<Binding> acceptedPropertyUpdates) {
        scheduler.assertThread();
        View view = viewRef.get();

        if (view == null) {
            return;
        }

        // The previous flag is restored in finally, so a nested call does not clear the flag set
        // by an outer call, and an exception does not leave it set.
        boolean isUpdatingStatus = updating;
        updating = true;
        try {
            if (!bindings.isEmpty()) {
                for (Map.Entry<Binding<?, ?, ?>, Object> entry : bindings.entrySet()) {
                    Binding binding = entry.getKey();

                    if (!acceptedPropertyUpdates.contains(binding)) {
                        // If reading the current value throws, changed stays true and the stored
                        // value is written anyway.
                        boolean changed = true;

                        try {
                            changed = !GeneralUtils.valuesEqual(binding.getValue(view), entry.getValue());
                        } catch (ViewPropertyException e) {
                            ApptimizeLogger.logWarningWithThrowable(tag, strings[23] + binding.getKey(), e);
                        } catch (JSONException e) {
                            ApptimizeLogger.logWarningWithThrowable(tag, strings[24] + binding.getKey(), e);
                        }

                        if (changed) {
                            binding.setValue(view, entry.getValue());
                        }
                    }
                }
            }
        } finally {
            updating = isUpdatingStatus;
        }
    }

    void updateTrackedProperties(Set<Binding> tracked) {
        // Bindings not in tracked are written back once and then removed from the map; bindings in
        // tracked are kept but not written. For example, with stored {A, B} and tracked {B}, A is
        // restored and dropped while B stays.
        applyBindings(tracked);
        bindings.keySet().retainAll(tracked);
    }

    private void scheduleBinding(final Binding<?, ?, ?> binding) {
        // Only the main thread may schedule, so this throws elsewhere.
        if (!AppEnvironment.isMainThread()) {
            throw new IllegalStateException(strings[25]);
        }
        // A binding with no stored value is not captured.
        if (!bindings.containsKey(binding)) {
            return;
        }

        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        // The capture runs later through the dispatcher, not during this call.
        scheduler.post(new PropertyCaptureTask(this, binding, view));
    }

    private void schedulePropertyRefresh() {
        View view = viewRef.get();
        if (view == null) {
            return;
        }

        // Posted against the view itself, so the refresh runs through the dispatcher's per-view
        // path.
        scheduler.postToView(view, new ViewPropertyRefresher(this, view));
    }

    @Override
    public void onPropertyChanged(Binding<?, ?, ?> binding, Method property) {
        // Changes caused by this tracker's own write-backs are ignored.
        if (updating) {
            return;
        }
        if (pending.contains(binding)) {
            return;
        }

        try {
            // Marked pending before update, so a change raised by update for the same binding
            // returns early; finally clears the mark even if scheduling throws.
            pending.add(binding);
            if (DebugSettings.debug) {
                PropertyTrace.record(binding, property);
            }

            scheduleBinding(binding);

            update();
        } finally {
            pending.remove(binding);
        }
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void runStartActions() {
        // Forwards the events of the current actions whose trigger equals the start entry of the
        // string table.
        for (ViewAction action : actions) {
            if (action.getTrigger().equals(strings[8])) {
                sink.forward(action.getEvent());
            }
        }
    }

    @Override
    public void runEndActions() {
        // Same as the start case, but matching the table entry for the end trigger.
        for (ViewAction action : actions) {
            if (action.getTrigger().equals(strings[0])) {
                sink.forward(action.getEvent());
            }
        }
    }

    // string table, decoded with a rotating XOR mask when the class is loaded
    private static final String[] strings;
    static {
        String[] encrypted = {
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        // Each entry is decoded on its own, with the mask cycle restarting at the first character
        // of every string.
        String[] strs = new String[encrypted.length];
        for (int index = 0; index < encrypted.length; index++) {
            char[] chars = encrypted[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            strs[index] = new String(chars).intern();
        }
        strings = strs;
    }
}
