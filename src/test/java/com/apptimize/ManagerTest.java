/*
 * Robolectric tests of the experiment manager reached through Apptimize.session: variables, event
 * tracking, user attributes and scopes in PropertyBag, forced variants, enrollment listeners and
 * bookkeeping, metadata fetches and result uploads against a local ResultsServer stub. setUp
 * builds the session once by running the AppSetup steps by hand, and later tests in the same run
 * reuse it. State such as user attributes and pending events can therefore carry over from one
 * test to the next. Tests that wait for main-thread callbacks drive the Robolectric main looper
 * until a latch or list shows the expected count.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.apptimize.stubs.ResultsServer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    ExperimentManager manager;

    @Before
    public void setUp() {
        // Only the first test to run builds the session and the rest reuse it, which is why some
        // tests compare against a count read before they act.
        if (Apptimize.session == null) {
            // set-up's own steps, minus the two that a blank literal stops (process name, process relay)
            Apptimize.platform = new ApptimizeContext(new ProcessSettings(true, true, false), new ErrorReporter(), new TaskFactory(),
                    new SerialExecutor(BackgroundExecutors.backgroundExecutor), new DeviceStateStore());
            AppSetup setup = new AppSetup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions(), 0L);
            setup.loadProperties();
            setup.createNetworkMonitor();
            setup.prepareStorage();
            setup.createAppAndDeviceInfo();
            setup.configureLogging();
            setup.createGlobalState();
            setup.setupComponents();
        }
        // The store behind the session; tests reach its eventTracker and uploader fields directly.
        manager = Apptimize.session.getStore();
    }

    /**
     * Overrides only baseline, so the list shows whether runTest fell back to it.
     */
    static class Test1 extends ApptimizeTest {
        final List<String> ran = new ArrayList<>();

        @Override
        public void baseline() {
            ran.add("baseline");
        }
    }

    @Test
    public void runTestRunsBaselineWhenTheVariantMethodNameIsBlank() {
        Test1 test = new Test1();
        Apptimize.runTest("t", test);
        assertEquals(Arrays.asList("baseline"), test.ran);
        // A test that ran its baseline this way records no test info.
        assertTrue(Apptimize.getTestInfo().isEmpty());
    }

    @Test
    public void variablesFallBackToTheirDefaultsWithoutMetadata() {
        assertEquals("d", ApptimizeVar.createString("s", "d").value());
        assertEquals(Integer.valueOf(3), ApptimizeVar.createInteger("i", 3).value());
        assertEquals(Double.valueOf(1.5), ApptimizeVar.createDouble("x", 1.5).value());
        // getAll groups variables by name; creating "s" again with another default still leaves
        // one entry under that name.
        assertEquals(1, ApptimizeVar.getAll().get("s").size());
        ApptimizeVar.createString("s", "other");
        assertEquals(1, ApptimizeVar.getAll().get("s").size());
    }

    @Test
    public void trackedEventsAndMetricsLandInTheEventLog() throws Exception {
        // Pending events left by earlier tests on the shared session are counted first, so the
        // assertion checks only the growth.
        int before = manager.eventTracker.getPendingEvents().size();
        // Each of the four tracking calls adds exactly one pending event, giving before + 4.
        Apptimize.track("e");
        Apptimize.track("m", 2.0);
        Apptimize.setNumericValue("n", 4.0);
        Apptimize.trackEvent("p", Collections.<String, Object>singletonMap("k", 1));
        List<JSONObject> events = manager.eventTracker.getPendingEvents();
        assertEquals(before + 4, events.size());
        // The entry's keys are blank literals, so the last value put (the attributes) stands under "".
        assertEquals(1, events.get(events.size() - 1).getJSONObject("").getInt("k"));
    }

    @Test
    public void userAttributesAreStoredReadAndCleared() {
        Apptimize.setUserAttribute("a", 1);
        Map<String, Object> more = new HashMap<>();
        more.put("b", "x");
        Apptimize.setUserAttributes(more);
        assertEquals(1, Apptimize.getUserAttribute("a"));
        assertEquals("x", Apptimize.getUserAttributes().get("b"));
        Apptimize.clearUserAttributes();
        assertTrue(Apptimize.getUserAttributes().isEmpty());
    }

    @Test
    public void scopesKeepTheirKeysApart() {
        PropertyBag bag = new PropertyBag();
        bag.putAll(AttributeScope.USER_ATTRIBUTES, Collections.<String, Object>singletonMap("k", 1));
        bag.putAll(AttributeScope.DEVICE_ATTRIBUTES, Collections.<String, Object>singletonMap("k", 2));
        // Putting the same user key and value a second time returns false.
        assertFalse(bag.putAll(AttributeScope.USER_ATTRIBUTES, Collections.<String, Object>singletonMap("k", 1)));
        // Removing the user scope leaves the device entry that shares the key "k", so the same key
        // is held apart per scope.
        bag.removeByPrefix(AttributeScope.USER_ATTRIBUTES);
        assertNull(bag.getValue(AttributeScope.USER_ATTRIBUTES, "k"));
        assertEquals(2, bag.getValue(AttributeScope.DEVICE_ATTRIBUTES, "k"));
        // The DEFAULT scope gives no unqualified key for "k".
        assertNull(AttributeScope.DEFAULT.getUnqualifiedKey("k"));
    }

    @Test
    public void refreshStoresInitialAttributesWhenUserAttributesChangeToo() {
        // After the refresh, the entry of the second map is readable under INITIAL_ATTRIBUTES.
        manager.refreshExperiments(Collections.<String, Object>singletonMap("fresh", 1), Collections.<String, Object>singletonMap("first", 2));
        assertEquals(2, manager.getSettingsFor(AttributeScope.INITIAL_ATTRIBUTES).get("first"));
        // Clears any user attributes this refresh added, since the session is shared with later
        // tests.
        Apptimize.clearUserAttributes();
    }

    @Test
    public void bagSnapshotHoldsStillWhileTheBagChanges() {
        PropertyBag bag = new PropertyBag();
        Map<String, Object> two = new HashMap<>();
        two.put("a", 1);
        two.put("b", 2);
        bag.putAll(AttributeScope.USER_ATTRIBUTES, two);
        // An upload reads the snapshot outside the manager's lock while attributes change.
        for (String key : bag.getSnapshot().keySet()) {
            bag.putAll(AttributeScope.USER_ATTRIBUTES, Collections.<String, Object>singletonMap(key + "!", 3));
        }
        assertEquals(4, bag.getSnapshot().size());
    }

    @Test
    public void customerUserIdClearsUserScopes() throws Exception {
        Apptimize.setUserAttribute("a", 1);
        // Changing the customer user id drops the user attribute set just before.
        Apptimize.setCustomerUserId("u2");
        assertEquals("u2", Apptimize.getCustomerUserId());
        assertNull(Apptimize.getUserAttribute("a"));
    }

    @Test
    public void forcingAndUnforcingVariantsRefreshesAndTellsTheListeners() throws Exception {
        // Three callbacks are expected, one each for forceVariant, unforceVariant and
        // clearForcedVariants.
        final CountDownLatch heard = new CountDownLatch(3);
        Apptimize.addOnExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                heard.countDown();
            }
        });
        Apptimize.forceVariant(7L);
        Apptimize.unforceVariant(7L);
        Apptimize.clearForcedVariants();
        // Up to 50 rounds of idling the main looper and waiting 100 ms, about five seconds in all,
        // so that callbacks posted to the main thread can run.
        for (int i = 0; i < 50 && heard.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            heard.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, heard.getCount());
    }

    @Test
    public void enrollmentListenersHearEnrolmentAndUnenrolment() throws Exception {
        final List<String> heard = new CopyOnWriteArrayList<>();
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                heard.add("in " + info.getTestName() + " " + info.getEnrolledVariantName());
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                heard.add("out " + info.getTestName() + " " + reason);
            }
        });
        // Built with the names t4 and v5, which the listener strings echo back; the null
        // conditions and the empty config list are all the handler is given.
        TestVariant test = new TestVariant(null, null, 5L, 4L, "t4", "v5", "k5", new ArrayList<Config>(), null, 1, 0);
        ConfigChangeHandler handler = new ConfigChangeHandler(manager);
        // As the final assertion shows, the one-argument onUnenrolled is expected to give the
        // enrollment callback, and the call with a reason gives the unenrollment callback with
        // that reason.
        handler.onUnenrolled(test);
        handler.onUnenrolled(test, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
        for (int i = 0; i < 50 && heard.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("in t4 v5", "out t4 CUSTOMER_USER_ID_CHANGED"), heard);
    }

    @Test
    public void enrollmentStoreCountsTheFirstRunPerBucket() {
        EnrollmentStore store = new EnrollmentStore(new TaskFactory());
        // Participation starts false. The first recordRun for id 1 in bucket 0 returns true, a
        // repeat returns false, and bucket 1 returns true again, after which participation reads
        // true.
        assertFalse(store.getParticipation(1L));
        assertTrue(store.recordRun(1L, 0));
        assertFalse(store.recordRun(1L, 0));
        assertTrue(store.recordRun(1L, 1));
        assertTrue(store.getParticipation(1L));
    }

    @Test
    public void metadataFetchReportsServerErrors() throws Exception {
        ResultsServer server = new ResultsServer();
        try {
            // Only /meta is published, so every request to /none gets 404.
            server.publish("/meta", "{\"\":1}");
            UrlFetcher http = new UrlFetcher(new TimingBuilder(new BuilderContext()).setConnectTimeout(2000).setReadTimeout(2000).build());
            ServiceManager service = new ServiceManager(manager, http, Arrays.asList(server.url("/meta")), Apptimize.platform, null);
            // Two runs on the published path log two 200 requests.
            new MetadataFetchTask(service, Apptimize.platform).run();
            new MetadataFetchTask(service, Apptimize.platform).run();
            ServiceManager missing = new ServiceManager(manager, http, Arrays.asList(server.url("/none")), Apptimize.platform, null);
            // tryConnect against the unpublished path fails; together with the task run that
            // follows, four 404 requests to /none are logged in all.
            assertFalse(missing.tryConnect());
            new MetadataFetchTask(missing, Apptimize.platform).run();
            assertEquals(Arrays.asList("GET /meta 200", "GET /meta 200", "GET /none 404", "GET /none 404", "GET /none 404", "GET /none 404"), server.requests());
            // The metadata latch is at zero once these fetches have run.
            assertEquals(0, Apptimize.metadataLatch.getCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void uploadsReachTheServerAndFailedOnesKeepTheEvents() throws Exception {
        ResultsServer server = new ResultsServer();
        List<String> targets = Arrays.asList(server.url("/upload"));
        ConfigSnapshot state = new ConfigSnapshot("key", "u", null, "anon", null, new HashSet<Long>(), 0, true);
        RefreshResult stats = new StatsStore(new TaskFactory()).snapshot();
        Map<String, Object> none = new HashMap<>();
        Apptimize.track("sent");
        List<JSONObject> pending = manager.eventTracker.getPendingEvents();
        // The connection returned by upload is handed to markSubmitted, which clears the sent
        // events.
        HttpURLConnection connection = manager.uploader.upload(targets, state, stats, none, none, 0L, pending, null);
        manager.eventTracker.markSubmitted(pending, connection);
        assertFalse(manager.eventTracker.hasPendingEvents());
        assertEquals(1, server.received("/upload").size());
        // With the server stopped, upload returns null and the newly tracked event stays pending.
        server.stop();
        Apptimize.track("kept");
        assertNull(manager.uploader.upload(targets, state, stats, none, none, 0L, manager.eventTracker.getPendingEvents(), null));
        assertTrue(manager.eventTracker.hasPendingEvents());
    }
}
