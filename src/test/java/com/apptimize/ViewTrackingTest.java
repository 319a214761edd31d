/*
 * Drives the visual runtime on a Robolectric activity holding a TextView, a horizontal ProgressBar
 * at 10 of 100, and a two-row ListView. It checks which tracker each view gets and the paths that
 * identify views. It also checks bindings that read and write view properties by reflection, and
 * rules that set a property when their path matches and give back the app's value when removed.
 * start runs setup and idles the main looper before and after the activity shows, so tracking work
 * is done before any assertion.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apptimize.example.ExampleLauncher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewTrackingTest {
    private ApptimizeRuntime runtime;
    private Activity activity;
    private ProgressBar bar;
    private ListView list;
    private ActivityController<Activity> controller;

    @Before
    public void start() {
        // Clearing platform first makes setup build its own context instead of reusing one left by
        // another test.
        Apptimize.platform = null;
        ExampleLauncher.installApp(RuntimeEnvironment.getApplication());
        Apptimize.setup(RuntimeEnvironment.getApplication(), "views-key");
        runtime = Apptimize.visual;
        idle();
        controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(new TextView(activity));
        // The horizontal style makes the bar determinate, so setProgress values stick and can be
        // read back.
        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setProgress(10);
        layout.addView(bar);
        list = new ListView(activity);
        // The adapter gets a mutable ArrayList because one test adds a row. A bare Arrays.asList
        // would throw UnsupportedOperationException on add.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList("a", "b"))));
        layout.addView(list);
        activity.setContentView(layout);
        controller.start().resume().visible();
        idle();
    }

    @After
    public void stop() {
        // Unwinds the activity lifecycle, then disables the SDK and clears platform as start
        // expects.
        controller.pause().stop().destroy();
        Apptimize.disable();
        Apptimize.platform = null;
    }

    private void idle() {
        // Runs whatever is queued on the main looper. Tests call this after each runtime call
        // whose effect they assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Binding<ProgressBar, Integer, Number> progress(String key) {
        // Reads and writes "progress" through getProgress and setProgress on int, converted by
        // IntConverter.
        return Binding.create(key, PropertyType.INT, new IntConverter(), ReflectiveProperty.of(ProgressBar.class, Integer.TYPE, "progress", "getProgress", "setProgress"));
    }

    private void applyRules(List<EventRecord> path, PathItem item) {
        // A null path means no active enrollments, which drops rules applied earlier. Otherwise
        // one enrollment maps the path to the item. The matcher takes the entries first, then the
        // apply task runs synchronously.
        List<ActiveEnrollment> rules = path == null ? Collections.<ActiveEnrollment>emptyList()
                : Collections.singletonList(new ActiveEnrollment(path, Collections.singletonList(item)));
        runtime.matcher.processEntries(rules);
        new NodeListApplyTask(new ApplyRulesTask(runtime, true)).run();
        idle();
    }

    @Test
    public void viewsOfTheStartedActivityAreTracked() throws Exception {
        TrackedViewNode barNode = runtime.trackerFactory.getViewState(bar);
        assertTrue(barNode instanceof ViewTracker);
        assertTrue(runtime.trackerFactory.getViewState(list) instanceof AdapterViewTracker);
        List<EventRecord> path = barNode.collectPaths();
        // The path starts with the activity's component and ends with the ProgressBar at index 1,
        // its position after the TextView in the layout.
        assertEquals(ComponentFactory.create("", activity.getClass(), null), path.get(0));
        assertEquals(ComponentFactory.createIndexed("", ProgressBar.class, null, 1), path.get(path.size() - 1));
        assertTrue(runtime.getActivityState(activity).toJson().length() > 0);
    }

    @Test
    public void shownFragmentGetsItsOwnTrackedRoot() throws Exception {
        Object fragment = new Object();
        // Any object can be reported as displayed. The runtime caches a ComponentState for it
        // whose path starts with the object's class and the index 2 given here.
        runtime.onObjectDisplayed(fragment, list, 2);
        idle();
        ComponentState state = runtime.objectCache.lookup(fragment);
        assertEquals(ComponentFactory.createIndexed("", Object.class, null, 2), state.collectPaths().get(0));
        assertTrue(runtime.getAllStates().contains(state));
        assertTrue(state.toJson().length() > 0);
    }

    @Test
    public void removedWindowsRecordsAreUnregistered() throws Exception {
        ViewRef token = new ViewRef(bar);
        // Records the bar's path under the token. After removal, those records must not all remain
        // in the event tracker's private components set, which is read by reflection.
        runtime.onViewChanged(token, bar);
        idle();
        List<EventRecord> records = runtime.viewCache.getList(token);
        runtime.onViewRemoved(token);
        idle();
        Field components = EventTracker.class.getDeclaredField("components");
        components.setAccessible(true);
        assertFalse(((Set<?>) components.get(runtime.reporter.eventTracker)).containsAll(records));
    }

    @Test
    public void trackedKeysStayIterableWhileTheCacheChanges() {
        runtime.viewCache.record(new ViewRef(bar));
        // The iterator is taken before the cache grows. The test passes only if next() then throws
        // nothing, such as a ConcurrentModificationException.
        Iterator<ViewRef> keys = runtime.viewCache.keys().iterator();
        runtime.viewCache.record(new ViewRef(list));
        keys.next();
    }

    @Test
    public void adapterDataChangeTracksTheNewRows() {
        ((ArrayAdapter<String>) list.getAdapter()).add("c");
        // Measuring and laying out at 480x800 makes the list create a view for the new third row.
        // That row gets an IndexedViewTracker.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        idle();
        assertEquals(3, list.getChildCount());
        assertTrue(runtime.trackerFactory.getViewState(list.getChildAt(2)) instanceof IndexedViewTracker);
    }

    @Test
    public void bindingReadsAndWritesTheViewProperty() throws Exception {
        ActionRegistry registry = runtime.trackerFactory.getRegistry();
        Binding<ProgressBar, Integer, Number> binding = progress("p");
        registry.register(binding);
        // Reads the 10 set in start. findBinding returns null for a view of another class, and
        // setValue writes through setProgress.
        assertEquals(10, binding.getValue(bar));
        assertEquals(binding, registry.findBinding(bar, "p"));
        assertEquals(null, registry.findBinding(new TextView(activity), "p"));
        binding.setValue(bar, 42);
        assertEquals(42, bar.getProgress());
        assertTrue(registry.collectViewData(bar).length() > 0);

        Binding<ProgressBar, Integer, Number> blank = Binding.create("", PropertyType.INT, new IntConverter(), ReflectiveProperty.of(ProgressBar.class, Integer.TYPE, ""));
        try {
            // A property given no accessor names throws on read, but a write is dropped silently,
            // so progress stays at 42.
            blank.getValue(bar);
            fail();
        } catch (IgnorableViewPropertyException expected) {
        }
        blank.setValue(bar, 3);
        assertEquals(42, bar.getProgress());

        // Resolves drawables through the app context's drawable store. Reading a ColorDrawable
        // throws JSONException.
        Binding<ImageView, Drawable, String> image = Binding.create("", PropertyType.IMAGE, new DrawableConverter(runtime.appContext.drawables),
                ReflectiveProperty.of(ImageView.class, Drawable.class, "drawable", "getDrawable", "setImageDrawable"));
        ImageView source = new ImageView(activity);
        source.setImageDrawable(new ColorDrawable(Color.RED));
        try {
            image.getValue(source);
            fail();
        } catch (JSONException expected) {
            // a drawable's address takes the context's URI scheme, a blank literal
        }
    }

    @Test
    public void matchedRouteSetsThePropertyAndRemovedRuleRestoresTheAppsValue() throws Exception {
        // The hook flags are on only while the binding is registered and bound. finally turns them
        // off so later tests start with them off.
        ApptimizeHooks.enabled = true;
        ApptimizeHooks.overrideActive = true;
        try {
            runtime.trackerFactory.getRegistry().registerAndBind(progress(""));
        } finally {
            ApptimizeHooks.enabled = false;
            ApptimizeHooks.overrideActive = false;
        }
        // A rule whose path is the bar's own path sets the "" binding to 55.
        applyRules(runtime.trackerFactory.getViewState(bar).collectPaths(), new PropertySpec(7L, "", 55));
        assertEquals(55, bar.getProgress());

        bar.setProgress(20);
        // The app's own setProgress(20) is reported through invokeHooks. Once the rules are
        // removed, the bar keeps 20: not the rule's 55 and not the starting 10.
        ApptimizeHooks.invokeHooks(bar, ProgressBar.class.getMethod("setProgress", Integer.TYPE), null, new Object[] {20});
        idle();
        applyRules(null, null);
        assertEquals(20, bar.getProgress());
    }

    @Test
    public void routeForAnotherPlaceDoesNotMatch() throws Exception {
        runtime.trackerFactory.getRegistry().register(progress(""));
        List<EventRecord> path = runtime.trackerFactory.getViewState(bar).collectPaths();
        // Replacing the last path step with index 5 points the rule at a view that isn't there.
        // Progress stays 10, and the bar's tracker holds no state.
        path.set(path.size() - 1, ComponentFactory.createIndexed("", ProgressBar.class, null, 5));
        applyRules(path, new PropertySpec(7L, "", 55));
        assertEquals(10, bar.getProgress());
        assertTrue(runtime.trackerFactory.getViewState(bar).getState().isEmpty());
    }

    @Test
    public void recordComparesAttributesAndReadsMissingOnesOffTheView() throws Exception {
        JSONObject record = new JSONObject().put("", 1);
        // compare returns 1 on a match and -1 on a mismatch. The int 1 matches the long 1L, but 1
        // does not match 2.
        assertEquals(1, EventRecord.fromJson(record).compare(EventRecord.fromJson(new JSONObject().put("", 1L)), new MatchContext()));
        assertEquals(-1, EventRecord.fromJson(record).compare(EventRecord.fromJson(new JSONObject().put("", 2)), new MatchContext()));

        ActionRegistry registry = runtime.trackerFactory.getRegistry();
        registry.register(progress("progress"));
        EventRecord pattern = new EventRecord(Collections.singletonMap("progress", 10));
        EventRecord actual = ComponentFactory.createIndexed("", ProgressBar.class, null, 1);
        // The actual record has no "progress" attribute, so the context reads it off the bar
        // through the registry: 10 matches.
        assertEquals(1, pattern.compare(actual, new MatchContext(registry, bar, new HashMap<Binding<?, ?, ?>, Object>())));
        Map<Binding<?, ?, ?>, Object> originals = new HashMap<Binding<?, ?, ?>, Object>();
        originals.put(registry.findBinding(bar, "progress"), 3);
        // An original value of 3 recorded for the binding is used instead of the live 10, so the
        // match fails.
        assertEquals(-1, pattern.compare(actual, new MatchContext(registry, bar, originals)));
    }
}
