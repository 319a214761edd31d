/*
 * Tracks activities, views and arbitrary objects, keeping a ComponentState and an EventRecord list
 * per item in three KeyedCaches and registering or unregistering those lists with an
 * ExperimentManager. Most work is posted to an ActivityTaskDispatcher, and the getters assert they
 * run on its thread (some also check its current activity) before lazily creating and caching
 * state. The constructor wires listeners from the lifecycle monitor, command router, store and
 * window hooks back into this object, registers widget bindings, and builds a PageTracker that is
 * refreshed after config changes and listener attachment. When requireForeground is set,
 * shouldTrack limits tracking to explicitly enabled activities.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApptimizeRuntime {
    static final String TAG = ApptimizeRuntime.class.getSimpleName();
    /**
     * Shared with trackerFactory, which is set as its listener, and filled with widget bindings by
     * registerInterceptors.
     */
    private ActionRegistry hookRegistry;
    public static boolean debugEnabled;
    /**
     * Six entries filled by the static block: indices 0 and 1 are keys read from the payload in
     * applyConfig, 2 is its log message, and 3, 4 and 5 are the first argument to ComponentFactory
     * for view, object and activity records.
     */
    static final String[] STRINGS;

    /**
     * Each cache holds two things per key: a ComponentState through lookup/put and an EventRecord
     * list through getList/putList.
     */
    private final KeyedCache<Activity> activityCache = new KeyedCache<Activity>(true);
    final KeyedCache<Object> objectCache = new KeyedCache<Object>(true);
    KeyedCache<ViewRef> viewCache = new KeyedCache<ViewRef>(false);
    /**
     * A WeakHashMap, so an entry goes away once its object is otherwise unreachable; the value is
     * the shouldTrack result at the time trackObject ran.
     */
    final Map<Object, Boolean> trackedObjects = new WeakHashMap<Object, Boolean>();
    RouteMatcher matcher = RouteMatcher.create();
    final ActivityTaskDispatcher dispatcher;
    AppContext appContext;
    final ExperimentManager reporter;
    final PageTracker pageTracker;
    private final EventForwarder callbacks;
    final ViewTrackerFactory trackerFactory;
    private WindowHookManager windowHooks;
    /**
     * When true, shouldTrack passes only activities that AppEnvironment reports as explicitly
     * enabled.
     */
    final boolean requireForeground;

    // Decodes the XOR-obfuscated string table
    static {
        // keys is filled in six passes of the outer loop: mode -1 writes index 0, modes 0 to 3
        // write indices 1 to 4, and mode 4 writes index 5 and leaves the loop.
        String[] keys = new String[6];
        String[] target = keys;
        int index = 0;
        String encoded = "";
        int nextMode = -1;
        outer:
        while (true) {
            int mode = nextMode;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int offset = pos;
                    while (true) {
                        char ch = work[offset];
                        int key;
                        // Each character is XORed with one of five keys chosen by its position
                        // modulo 5, so positions 2 and 7 use the same key.
                        switch (pos % 5) {
                            case 0:
                                key = 65;
                                break;
                            case 1:
                                key = 17;
                                break;
                            case 2:
                                key = 118;
                                break;
                            case 3:
                                key = 90;
                                break;
                            default:
                                key = 62;
                                break;
                        }
                        work[offset] = (char) (ch ^ key);
                        pos++;
                        // For any input with characters, this inner loop transforms exactly one
                        // character and then hands back to the completion check.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        offset = limit;
                    }
                    state = 1;
                    continue;
                }
                // Only after every character has been transformed is the buffer turned into an
                // interned string and stored at the current index.
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (mode) {
                        case 0:
                            target[index] = decoded;
                            target = keys;
                            index = 2;
                            encoded = "";
                            nextMode = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            target = keys;
                            index = 3;
                            encoded = "";
                            nextMode = 2;
                            continue outer;
                        case 2:
                            target[index] = decoded;
                            target = keys;
                            index = 4;
                            encoded = "";
                            nextMode = 3;
                            continue outer;
                        case 3:
                            target[index] = decoded;
                            target = keys;
                            index = 5;
                            encoded = "";
                            nextMode = 4;
                            continue outer;
                        case 4:
                            target[index] = decoded;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = keys;
                            index = 1;
                            encoded = "";
                            nextMode = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
        STRINGS = keys;
    }

    /**
     * Returns the activity's state followed by the cached view states, or an empty array when
     * shouldTrack rejects the activity; getActivityState creates the activity state if it is not
     * cached yet. Must run on the dispatcher thread for its current activity.
     */
    public JSONArray getStateJson(Activity activity)
    {
        boolean shouldOutputEvent = debugEnabled;
        dispatcher.assertActivity(activity);

        dispatcher.assertThread();
        JSONArray components = new JSONArray();

        if (shouldTrack(activity)) {
            components.put(getActivityState(activity).toJson());

            for (ComponentState item: viewCache.values()) {
                components.put(item.toJson());
                if (shouldOutputEvent) {
                    break;
                }
            }
        }
        return components;
    }

    /**
     * Registers the bindings for each widget family into the registry; the text and view-group
     * bindings also receive the app's Resources, and the view-group and context bindings receive
     * the app context.
     */
    private static void registerInterceptors(ActionRegistry registry, AppContext appContext)
    {
        final Resources resources = appContext.getResources();

        TextViewBindings.register(registry, resources);
        ViewGroupBindings.register(registry, resources, appContext);
        ProgressBarBindings.register(registry);
        ScrollViewBinder.register(registry);
        LinearLayoutBindings.register(registry);
        ButtonBindings.register(registry);
        SpinnerBindings.register(registry);
        ImageViewBindings.register(registry);
        ListViewBindings.register(registry);
        RatingBarBindings.register(registry);
        PickerRegistrar.register(registry);
        ContextBindings.register(registry, appContext);
    }

    /**
     * Both trackerFactory dependencies, hookRegistry and callbacks, are created before it, and the
     * registry listener is set before any bindings are registered.
     */
    public ApptimizeRuntime(
        final ClassLoader classLoader,
        ActivityLifecycleMonitor activityCallbacks,
        final CommandRouter upstream,
        final ApptimizeContext config,
        final ExperimentManager store,
        final ActivityTaskDispatcher dispatcher,
        final AppContext appContext,
        final boolean requireForeground) {

        final boolean shouldOutputEvent = debugEnabled;

        this.dispatcher = dispatcher;
        this.appContext = appContext;
        this.reporter = store;
        this.windowHooks = new WindowHookManager(dispatcher, config);
        this.windowHooks.addListener(new RuntimeEventListener(this));
        this.hookRegistry = new ActionRegistry();
        this.callbacks = new EventForwarder(this);
        this.trackerFactory = new ViewTrackerFactory(classLoader, hookRegistry, dispatcher, callbacks, config);
        this.requireForeground = requireForeground;
        hookRegistry.setListener(trackerFactory);

        registerInterceptors(hookRegistry, appContext);

        pageTracker = new PageTracker(this, upstream, config.getSettings(), dispatcher);

        // Lifecycle and upstream sources are optional; when either is null, the listeners tied to
        // it are not attached.
        if(activityCallbacks != null) {
            activityCallbacks.addListener(new ActivityStartListener(this));
        }

        if (upstream != null) {
            upstream.setHandler(new AppStateListener(this));
        }

        appContext.setPageTracker(pageTracker);

        // An immediate rule pass without validation is queued only when the store already holds
        // experiment state; the store listener is added only after that check.
        if (store.getExperimentState() != null) {
            scheduleRefresh(false);
        }
        store.addListener(new ReportListener(this));

        // Configuration and view-registry observers are attached only when ApptimizeHooks reports
        // it is configured.
        if (ApptimizeHooks.isConfigured()) {
            if (activityCallbacks != null) {
                activityCallbacks.addListener(new ConfigListener(this));
            }

            trackerFactory.getViewRegistry().addObserver(new ObserverAdapter(this));
        }

        if (shouldOutputEvent) {
            NamedRunnable.finishedCount++;
        }
    }

    /**
     * Queues an ApplyRulesTask rather than running it; validateRules is true when reached from
     * forceRefresh and false from the constructor.
     */
    void scheduleRefresh(final boolean validateRules) {
        dispatcher.post(new ApplyRulesTask(this, validateRules));
    }

    final void flushChanges()
    {
        pageTracker.refresh();
    }

    /**
     * The activity is made current on the dispatcher before the start task is handed to execute.
     */
    void onActivityStarted(final Activity activity)
    {
        dispatcher.setCurrentActivity(activity);

        dispatcher.execute(new ActivityStartTask(this));
    }

    /**
     * Registers only a list that getActivityComponents already created; with no cached list,
     * nothing happens.
     */
    final void reportActivity(final Activity activity)
    {
        final List<EventRecord> components = activityCache.getList(activity);
        if (components != null) {
            reporter.register(components);
        }
    }

    final void cleanupActivity(final Activity activity)
    {
        dispatcher.releaseActivity(activity);
    }

    /**
     * Stores the decision for this moment; tracking the same object again overwrites the earlier
     * value.
     */
    void trackObject(final Object item, Activity activity)
    {
        trackedObjects.put(item, shouldTrack(activity));
    }

    /**
     * Unregisters the object's cached list if one exists; it neither creates nor removes the cache
     * entry.
     */
    void clearObject(final Object item)
    {
        final List<EventRecord> components = objectCache.getList(item);
        if (components != null) {
            reporter.unregister(components);
        }
    }

    /**
     * Mirror of clearObject: registers an existing list and never creates one.
     */
    void reportObject(final Object item)
    {
        final List<EventRecord> components = objectCache.getList(item);
        if (components != null) {
            reporter.register(components);
        }
    }

    void onViewChanged(final ViewRef viewToken, final View view) {
        dispatcher.post(new ViewChangeTask(this, viewToken, view));
    }

    /**
     * Unregistering happens right away on the calling thread, before the removal task is queued,
     * so the reporter drops the view's records before that task runs.
     */
    void onViewRemoved(final ViewRef viewToken) {
        final List<EventRecord> components = viewCache.getList(viewToken);

        if (components != null) {
            reporter.unregister(components);
        }
        dispatcher.post(new ViewRemovedTask(this, viewToken));
    }

    /**
     * The dispatcher is reset first, and then a validating rule pass is queued.
     */
    final void forceRefresh() {
        dispatcher.reset();
        scheduleRefresh(true);
    }

    final void scheduleViewUpdate() {
        dispatcher.post(new ScreenRefreshTask(this));
    }

    /**
     * Returns the cached list, or builds one whose first record comes from STRINGS[5] and the
     * activity's class and caches it, so repeat calls return the same list instance.
     */
    final List<EventRecord> getActivityComponents(final Activity activity) {
        dispatcher.assertActivity(activity);
        dispatcher.assertThread();

        final List<EventRecord> existing = activityCache.getList(activity);
        if (existing != null) {
            return existing;
        }

        final EventRecord newEvent = ComponentFactory.create(STRINGS[5], activity.getClass(), null);
        final List<EventRecord> components = new ComponentList(this, newEvent);
        activityCache.putList(activity, components);
        return components;
    }

    /**
     * Same lookup-then-create pattern as getActivityComponents, but for the ComponentState, built
     * from the current matcher and trackerFactory.
     */
    ComponentState getActivityState(Activity activity) {
        dispatcher.assertActivity(activity);

        dispatcher.assertThread();

        final ComponentState existing = activityCache.lookup(activity);
        if (null != existing) {
            return existing;
        }

        final ComponentState state = ComponentState.forActivity(activity, matcher, trackerFactory);
        activityCache.put(activity, state);
        return state;
    }

    /**
     * Checks only the thread, not the activity. parentView and displayedNumber affect only the
     * state created on the first lookup, and later calls get the cached state whatever they pass.
     */
    ComponentState getObjectState(Object object, View parentView, Integer displayedNumber) {
        dispatcher.assertThread();

        final ComponentState existing = objectCache.lookup(object);
        if (null != existing) {
            return existing;
        }

        final ComponentState state = ComponentState.forObject(object, parentView, displayedNumber, matcher, trackerFactory);
        objectCache.put(object, state);
        return state;
    }

    /**
     * viewToken.get() is dereferenced for its class, so the token must still hold a view when the
     * list is first created; the record also carries the activity's class.
     */
    List<EventRecord> getViewComponents(final Activity activity, final ViewRef viewToken) {
        dispatcher.assertThread();

        final List<EventRecord> existing = viewCache.getList(viewToken);
        if (existing != null) {
            return existing;
        }

        final EventRecord newEvent = ComponentFactory.create(STRINGS[3], viewToken.get().getClass(), activity.getClass());
        final List<EventRecord> components = new ComponentList(this, newEvent);
        viewCache.putList(viewToken, components);
        return components;
    }

    /**
     * Keyed by the token, not the View, so a later call with a different view for the same token
     * returns the cached state.
     */
    ComponentState getViewState(Activity activity, ViewRef viewToken, View view) {
        dispatcher.assertThread();

        final ComponentState existing = viewCache.lookup(viewToken);
        if (null != existing) {
            return existing;
        }

        final ComponentState state = ComponentState.forView(viewToken, activity, view, matcher, trackerFactory);
        viewCache.put(viewToken, state);
        return state;
    }

    /**
     * displayedNumber is used only when the list is created: a call with 1 followed by one with 3
     * returns the list built with 1.
     */
    List<EventRecord> getObjectComponents(final Object object, final Integer displayedNumber) {
        dispatcher.assertThread();

        final List<EventRecord> existing = objectCache.getList(object);
        if (existing != null) {
            return existing;
        }

        final EventRecord newEvent = ComponentFactory.createIndexed(STRINGS[4], object.getClass(), null, displayedNumber);
        final List<EventRecord> components = new ComponentList(this, newEvent);
        objectCache.putList(object, components);
        return components;
    }

    /**
     * Each element is whatever the token's get() returns at this moment.
     */
    public List<Object> getTrackedViews() {
        boolean shouldOutputEvent = debugEnabled;
        final List<Object> result = new ArrayList<Object>();

        for(ViewRef viewToken : viewCache.keys()) {
            result.add(viewToken.get());
            if (shouldOutputEvent) {
                break;
            }
        }

        return result;
    }

    void applyConfig(final Activity activity, final JSONObject payload)
    {
        dispatcher.assertActivity(activity);

        dispatcher.assertThread();
        // optString returns its default instead of throwing when the mode key is absent.
        pageTracker.setMode(payload.optString(STRINGS[0]));

        // A missing or non-array change list is logged and skipped, but the page tracker is still
        // refreshed afterwards.
        try {
            final JSONArray configData = payload.getJSONArray(STRINGS[1]);
            final List changes = ActiveEnrollment.parseList(configData);
            // The matcher generation is read now and handed to the style task together with the
            // parsed changes.
            final Integer generation = matcher.getGeneration();
            final StyleUpdateTask styleTask = new StyleUpdateTask(this, generation, changes);
            appContext.applyChanges(changes, styleTask);
        } catch (JSONException ex) {
            ApptimizeLogger.logForcedInfoWithThrowable(TAG, STRINGS[2], ex);
        }

        pageTracker.refresh();
    }

    void applyPayload(final JSONObject json)
    {
        pageTracker.apply(json);
    }

    /**
     * Builds a new list on each call, ordered activities first, then views, then objects.
     */
    final List<ComponentState> getAllStates()
    {
        final List<ComponentState> items = new ArrayList<ComponentState>();
        items.addAll(activityCache.values());
        items.addAll(viewCache.values());
        items.addAll(objectCache.values());
        return items;
    }

    /**
     * Each call adds a new layout listener and a new scroll listener, so two calls for the same
     * view register two of each. A null event skips only the state update, and the page tracker is
     * refreshed either way.
     */
    void attachListeners(final ComponentState event, final View view)
    {
        dispatcher.assertThread();
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnGlobalLayoutListener(new LayoutListener(this));
            viewTreeObserver.addOnScrollChangedListener(new ScrollListener(this));
        }
        if( event != null ) {
            event.update(matcher);
        }
        pageTracker.refresh();
    }

    /**
     * Only queues the work; the state lookup happens in FragmentShowTask on the dispatcher.
     */
    final void onObjectDisplayed(final Object item, final View parentView, Integer displayedNumber) {

        dispatcher.post(new FragmentShowTask(this, item, parentView, displayedNumber));
    }

    /**
     * With requireForeground false, every activity passes; with it true, only activities
     * AppEnvironment marks as explicitly enabled pass.
     */
    final boolean shouldTrack(Activity activity) {
        return !this.requireForeground || AppEnvironment.isActivityExplicitlyEnabled(activity);
    }
}
