package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewTracker2 {
    static int instanceCount;
    private static final String TAG = ViewTracker2.class.getSimpleName();
    private static final String[] STRINGS = {
            decode(""),
            decode("")
    };
    private final ActionRegistry configSource;
    private final ApptimizeContext apiSink;
    private final ActivityTaskDispatcher dataStore;
    private final EventForwarder eventSink;
    private final ViewRegistry viewRegistry;
    private final AdapterViewListener adapterListener;
    private final ViewTypeChecker viewTypeChecker;
    private final ViewMonitor viewMonitor;
    private final ViewFactory viewFactory;
    private final Map<View, TrackedViewNode> viewStates = new WeakHashMap<>();

    public ViewTracker2(ClassLoader classLoader, ActionRegistry configSource, ActivityTaskDispatcher dataStore, EventForwarder eventSink, ApptimizeContext apiSink) {
        this.configSource = configSource;
        this.dataStore = dataStore;
        this.eventSink = eventSink;
        adapterListener = new AdapterViewListener(this, apiSink);
        viewTypeChecker = new ViewTypeChecker(apiSink);
        viewMonitor = new ViewMonitor(this);
        viewFactory = new ViewFactory(this);
        viewRegistry = new ViewRegistry(this, classLoader, apiSink);
        this.apiSink = apiSink;
    }

    // Decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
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
            Class<?> targetClass = Class.forName(STRINGS[1]);
            return !targetClass.isInstance(view);
        } catch (ClassNotFoundException e) {
            ApptimizeLogger.logWarningWithThrowable(TAG, STRINGS[0], e);
        }
        return true;
    }

    public TrackedViewNode getOrCreateView(View view, ViewNode node, Integer index) {
        viewRegistry.prepare(view);
        TrackedViewNode viewState = getViewState(view);
        if (viewState == null) {
            if (view instanceof AdapterView) {
                viewState = new AdapterViewTracker((AdapterView) view, node, index, this);
                adapterListener.attach((AdapterView) view, (AdapterViewTracker) viewState);
            } else if (ViewTypeChecker.isSupportedViewGroup(view)) {
                viewState = new ChildViewCollector((ViewGroup) view, node, index, this);
            } else if (ViewRegistry.isRegisteredView(view)) {
                viewState = new CustomViewTracker(view, node, index, this);
            } else {
                viewState = new ViewTracker(view, node, index, this);
            }

            putViewState(view, viewState);
            viewState.refresh();
        } else {
            viewState.updateProvider(node, index);
        }

        return viewState;
    }

    public TrackedViewNode getOrCreateAdapterView(View view, ViewNode node, Integer index) {
        TrackedViewNode viewState = getViewState(view);

        if (viewState == null || !(viewState instanceof IndexedViewTracker)) {
            if (view instanceof AdapterView || ViewTypeChecker.isSupportedViewGroup(view)) {
                apiSink.getErrorReporter().report(ErrorType.INDEXED_CONTAINER_VIEW);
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

    synchronized public void putViewState(View view, TrackedViewNode viewState) {
        viewStates.put(view, viewState);
    }

    synchronized public TrackedViewNode getViewState(View view) {
        return viewStates.get(view);
    }

    public ActionRegistry getConfigSource() {
        return configSource;
    }

    public ActivityTaskDispatcher getDataStore() {
        return dataStore;
    }

    public EventForwarder getEventSink() {
        return eventSink;
    }

    public ViewRegistry getViewRegistry() {
        return viewRegistry;
    }
}
