/*
 * Checks the ExperimentConfig snapshot that StateSyncManager keeps after applying a hand-built
 * experiment tree, with and without forced variant ids. Trees are assembled reflectively by build,
 * with variant and tree supplying the parts. snapshot runs the two apply steps in order, each
 * expected to throw part-way, and reads only what was stored before each throw. The last test runs
 * the same steps through the facade's ExperimentManager, calls finishUpdate itself, and checks
 * that the run shows up in getTestInfo.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import com.apptimize.example.ExampleLauncher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Blank keys let no tree out of ExperimentContainer.fromJson, so it is built with the parser's own constructors.
// Reflective lookups by "" leave StateSyncManager's and RemoteConfigLoader's senders null: each step ends in an NPE.
@RunWith(RobolectricTestRunner.class)
public class StateSnapshotTest {
    /**
     * Gives each StorageHandler its own new file, removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A context backed by a single-thread serial executor, shared by the manager and the loader
     * built in snapshot.
     */
    private final ApptimizeContext context = new ApptimizeContext(new ProcessSettings(true, true, false), new ErrorReporter(), new TaskFactory(),
            new SerialExecutor(Executors.newSingleThreadExecutor()), new DeviceStateStore());
    private final Evaluation evaluation = new Evaluation(new DeviceInfo("", ""), new HashMap<String, Object>(), new HashMap<String, Object>(),
            new HashMap<String, Boolean>(), new ArrayList<java.util.Map<String, Object>>(), new HashMap<String, Set<String>>(), EventBinding.DEFAULT, 0);
    /**
     * An empty refresh result: no states by id, no state list, and 0L.
     */
    private final RefreshResult noResults = new RefreshResult(new HashMap<Long, CombinedState>(), new ArrayList<CombinedState>(), 0L);

    /**
     * Takes index 0 of getDeclaredConstructors, whose order Java does not specify. This only works
     * reliably for types with a single declared constructor. Arguments that don't match its
     * parameters make newInstance throw IllegalArgumentException.
     */
    private static <T> T build(Class<T> type, Object... args) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        return type.cast(constructor.newInstance(args));
    }

    private static TestVariant variant(long id, long testId, String variable, String value) {
        // Names derive from the ids: variant(1, 10, ...) belongs to "test10" and is named "v1"
        // with key "k1". It carries one StringValue config.
        return new TestVariant(ForceConditions.DEFAULT, RequiredConditions.EMPTY, id, testId, "test" + testId, "v" + id, "k" + id,
                Collections.<Config>singletonList(new StringValue(variable, value, false, null, null)), null, 1, 1);
    }

    private ExperimentContainer tree(TestVariant... variants) throws Exception {
        // One RuleSet over range [0,1000] holds every variant, so whatever bucket the "seed" rule
        // gives user-1, the test expects both variants to be reachable.
        RuleSet everyone = build(RuleSet.class, RangeList.fromJson(new JSONArray("[[0,1000]]")), ForceConditions.DEFAULT, RequiredConditions.EMPTY,
                Arrays.asList(variants), new ArrayList<SamplingRule>(), null);
        // The default ConfigSet has source id 100 and supplies "color" = "blue" alongside the
        // variants' configs.
        ConfigSet defaults = new ConfigSet(ForceConditions.DEFAULT, RequiredConditions.EMPTY, 100L,
                Collections.<Config>singletonList(new StringValue("color", "blue", false, null, null)));
        return build(ExperimentContainer.class, new JSONObject(), 4, new ArrayList<String>(), RequiredConditions.EMPTY, new HashMap<String, List<Condition>>(),
                Collections.singletonList(new SamplingRule("seed", Collections.singletonList(everyone))), Collections.singletonList(defaults),
                new ArrayList<Experiment>(), new ArrayList<Bucket>(), new ArrayList<Reference>());
    }

    private ExperimentConfig snapshot(Set<Long> forced) throws Exception {
        new GlobalState(null, new SecureRandom(), null, "", context, null);
        StorageHandler store = new StorageHandler(folder.newFile());
        // Two separate storage files back the loader and the manager. The user id "user-1" and tag
        // "tag" match those passed to applyWithCheck.
        StateSyncManager manager = new StateSyncManager(new RemoteConfigLoader(store, context, false), store, new StorageHandler(folder.newFile()),
                new ArrayList<Provider>(), null, new ContextInfo(context, EventBinding.DEFAULT), new FeatureFlags(), "user-1", "tag", "", context, context.getClock());
        // Both variants belong to test 10 and set the same "title" variable, to "A" and "B".
        ExperimentContainer tree = tree(variant(1, 10, "title", "A"), variant(2, 10, "title", "B"));
        try {
            // The tree and forced ids are taken in before this call throws. fail() checks that the
            // throw actually happens, so a change in how far the step gets shows up here.
            manager.applyWithCheck(tree, "user-1", "tag", false, noResults, forced, evaluation, null);
            fail();
        } catch (NullPointerException storedThenPublisherIsNull) {
        }
        try {
            // The second step replaces the manager's snapshot before it throws. getSnapshot below
            // reads that replacement.
            manager.applyConfig(noResults, forced, evaluation, null);
            fail();
        } catch (NullPointerException snapshotReplacedThenSenderIsNull) {
        }
        return manager.getSnapshot();
    }

    @Test
    public void appliedTreeYieldsEnrolledVariantsAndValues() throws Exception {
        ExperimentConfig state = snapshot(Collections.<Long>emptySet());

        // With nothing forced, both variants of test 10 enroll. The snapshot's keys are the union
        // of the default "color" and the variant "title", and "color" keeps the defaults' source
        // id 100.
        assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L)), state.getExperimentIds());
        assertEquals("blue", state.getDefaultValues().get("color").getValue());
        assertEquals(Long.valueOf(100L), state.getSourceIds().get("color"));
        assertEquals(new HashSet<String>(Arrays.asList("color", "title")), state.getKeys());
    }

    @Test
    public void forcedVariantIsTheOnlyOneEnrolled() throws Exception {
        ExperimentConfig state = snapshot(Collections.singleton(1L));

        // Forcing id 1 enrolls only variant 1, so "title" resolves to "A" with source id 1, and
        // the default values map is empty.
        assertEquals(Collections.singleton(1L), state.getExperimentIds());
        assertEquals("A", state.getVariantValues().get("title").getValue());
        assertEquals(Long.valueOf(1L), state.getSourceIds().get("title"));
        assertEquals(0, state.getDefaultValues().size());
    }

    @Test
    public void aRunIsRecordedUnderTheTestIdThatTestInfoReads() throws Exception {
        ExampleLauncher.installApp(RuntimeEnvironment.getApplication());
        // The shadow package info gets version "1.2.3", so the test info can report the app
        // version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.2.3";
        // There is no @After in this class, so this test calls disable itself to return the facade
        // to its disabled state.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        ExperimentManager manager = Apptimize.session.getStore();
        try {
            // Variant 32 in test 30 sets "title", and variant 42 in test 40 sets "label".
            manager.processTestStore(tree(variant(32, 30, "title", "A"), variant(42, 40, "label", "B")), "user-1", "tag", true);
            fail();
        } catch (NullPointerException storedThenPublisherIsNull) {
        }
        try {
            manager.refreshExperiments(new HashMap<String, Object>(), new HashMap<String, Object>());
            fail();
        } catch (NullPointerException snapshotReplacedThenSenderIsNull) {
        }
        // the completion step that the sender's NPE cuts off
        manager.finishUpdate(false, noResults);

        // "A" comes from variant 32, which shows the run was applied.
        assertEquals("A", Apptimize.getString("title", "default"));
        Map<String, ApptimizeTestInfo> info = Apptimize.getTestInfo();
        // The info map is read before disable, and the assertions run on those returned objects
        // after the SDK stops.
        Apptimize.disable();
        // Only test 30's variable was read, through getString above. Test 30 reports participation
        // and an enrolled date; test 40 does not.
        assertTrue(info.get("test30").userHasParticipated());
        assertNotNull(info.get("test30").getTestEnrolledDate());
        assertFalse(info.get("test40").userHasParticipated());
        assertEquals("1.2.3", info.get("test30").getAppVersion());
    }
}
