/*
 * Creates and caches one tracker node per view, choosing the tracker type from the kind of view.
 * Tracker state lives in a weak-keyed map guarded by this object's lock, so entries vanish once
 * their view is collected. getOrCreateView serves ordinary tree walking. getOrCreateAdapterView
 * gives children positioned inside a container an index-based tracker and replaces any tracker
 * that is not indexed. The constructor builds helper objects that hold a reference back to this
 * factory, including the view registry that loads its class list, and getters expose the shared
 * registry, dispatcher, event forwarder and view registry.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewTrackerFactory {
    /**
     * Static counter read by ViewGroupTracker; while it is nonzero, that tracker lets its first
     * child past the class filter and handles no further children.
     */
    static int instanceCount;
    private static final String TAG = ViewTrackerFactory.class.getSimpleName();
    /**
     * Entry 0 is the warning logged when the class cannot be loaded, and entry 1 is the class name
     * that isViewNotOfClass tests against.
     */
    private static final String[] STRINGS = {
            decode(""),
            decode("")
    };
    private final ActionRegistry registry;
    private final ApptimizeContext config;
    private final ActivityTaskDispatcher dispatcher;
    private final EventForwarder eventSink;
    private final ViewRegistry viewRegistry;
    private final AdapterViewListener adapterListener;
    private final ViewTypeChecker viewTypeChecker;
    private final ViewMonitor viewMonitor;
    private final ViewFactory viewFactory;
    /**
     * Weak keys let collected views drop out; each view maps to at most one tracker, and
     * putViewState replaces any earlier one.
     */
    private final Map<View, TrackedViewNode> viewStates = new WeakHashMap<>();

    /**
     * Helpers receive this factory before the constructor finishes; config is assigned only after
     * all of them exist, and ViewRegistry just stores the reference and loads its classes.
     */
    public ViewTrackerFactory(ClassLoader classLoader, ActionRegistry registry, ActivityTaskDispatcher dispatcher, EventForwarder eventSink, ApptimizeContext config) {
        this.registry = registry;
        this.dispatcher = dispatcher;
        this.eventSink = eventSink;
        adapterListener = new AdapterViewListener(this, config);
        viewTypeChecker = new ViewTypeChecker(config);
        viewMonitor = new ViewMonitor(this);
        viewFactory = new ViewFactory(this);
        viewRegistry = new ViewRegistry(this, classLoader, config);
        this.config = config;
    }

    // Decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each char is XORed with a mask chosen by position mod 5 (6, 29, 90, 126, 100), and the
        // result is interned.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 90;
                    break;
                case 3:
                    mask = 126;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public boolean isViewNotOfClass(View view) {
        try {
            // The class is looked up by name on every call, not cached.
            Class<?> targetClass = Class.forName(STRINGS[1]);
            return !targetClass.isInstance(view);
        } catch (ClassNotFoundException e) {
            ApptimizeLogger.logWarningWithThrowable(TAG, STRINGS[0], e);
        }
        // When the class cannot be loaded, the warning above is logged and the answer is true, so
        // every view counts as not of that class.
        return true;
    }

    /**
     * The registry first announces a registered container's children while the view has no tracker
     * yet. A new view gets the first matching tracker type: AdapterView, then the supported view
     * group class, then a registered custom view, otherwise a plain tracker. An existing tracker
     * keeps its identity and only takes the new parent node and index.
     */
    public TrackedViewNode getOrCreateView(View view, ViewNode node, Integer index) {
        viewRegistry.prepare(view);
        TrackedViewNode viewState = getViewState(view);
        if (viewState == null) {
            if (view instanceof AdapterView) {
                viewState = new AdapterViewTracker((AdapterView) view, node, index, this);
                // The adapter listener is attached only when the adapter tracker is first created.
                adapterListener.attach((AdapterView) view, (AdapterViewTracker) viewState);
            } else if (ViewTypeChecker.isSupportedViewGroup(view)) {
                viewState = new ViewGroupTracker((ViewGroup) view, node, index, this);
            } else if (ViewRegistry.isRegisteredView(view)) {
                viewState = new CustomViewTracker(view, node, index, this);
            } else {
                viewState = new ViewTracker(view, node, index, this);
            }

            // The tracker is stored before refresh runs, so lookups of this view made during
            // refresh find this tracker instead of creating another.
            putViewState(view, viewState);
            viewState.refresh();
        } else {
            viewState.updateProvider(node, index);
        }

        return viewState;
    }

    /**
     * Used for children placed at a position by a container. If the view has no tracker, or one
     * that is not an IndexedViewTracker, a new IndexedViewTracker replaces it; an existing indexed
     * tracker is kept, re-parented with a null index and given the new item index. Example: a
     * child first tracked as a ViewGroupTracker and then reached at position 3 gets a fresh
     * indexed tracker with index 3.
     */
    public TrackedViewNode getOrCreateAdapterView(View view, ViewNode node, Integer index) {
        TrackedViewNode viewState = getViewState(view);

        if (viewState == null || !(viewState instanceof IndexedViewTracker)) {
            // A container view placed at an index is reported as an error but still gets an
            // indexed tracker.
            if (view instanceof AdapterView || ViewTypeChecker.isSupportedViewGroup(view)) {
                config.getErrorReporter().report(ErrorType.INDEXED_CONTAINER_VIEW);
            }

            viewState = new IndexedViewTracker(view, node, index, this);
            putViewState(view, viewState);
            viewState.refresh();
        } else {
            viewState.updateProvider(node, null);
            ((IndexedViewTracker) viewState).setItemIndex(index);
        }

        return viewState;
    }

    /**
     * Both accessors share this lock because WeakHashMap is not synchronized.
     */
    synchronized public void putViewState(View view, TrackedViewNode viewState) {
        viewStates.put(view, viewState);
    }

    synchronized public TrackedViewNode getViewState(View view) {
        return viewStates.get(view);
    }

    public ActionRegistry getRegistry() {
        return registry;
    }

    public ActivityTaskDispatcher getDispatcher() {
        return dispatcher;
    }

    public EventForwarder getEventSink() {
        return eventSink;
    }

    public ViewRegistry getViewRegistry() {
        return viewRegistry;
    }
}
