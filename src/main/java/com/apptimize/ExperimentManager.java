/*
 * Coordinates experiment configuration, variant lookup, participation tracking and event upload
 * for one user session. The constructor wires the injected stores into a StateSyncManager, seeds
 * the excluded-test set from the repository's cached response, and then runs a first refresh. A
 * refresh writes attributes into settingsStore, snapshots statsStore, and hands both to
 * StateSyncManager.applyConfig together with an Evaluation built from the current attributes,
 * flags and events; completion callbacks later reach processRefreshResult or finishUpdate. Variant
 * reads and access calls record participation once per processed configuration, persist bucket
 * data and notify listeners through posted tasks. Tracking calls feed statsStore and eventTracker
 * and schedule uploads. Most methods share state under this object's monitor and return early once
 * the volatile shutdown flag is set.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExperimentManager {
    /**
     * Receives this manager through attach in the constructor; tracking calls ask it to
     * scheduleUpload, processRefreshResult asks for uploadNow, and sendPendingEvents hands it the
     * captured snapshot to send.
     */
    final EventUploader uploader;
    /**
     * Owns the current and fetched configuration state; every read of enrolled ids, the experiment
     * snapshot and the current state goes through it.
     */
    private final StateSyncManager stateSyncManager;
    final EventTracker eventTracker;
    private final RemoteConfigLoader repository;
    private final Context context;
    private final StatsStore statsStore;
    private final PropertyBag settingsStore;
    private final FeatureFlags featureFlags;
    private final EnrollmentStore enrollmentStore;
    private final DeviceInfo deviceInfo;
    private final String sessionId;
    private final AttributeProvider attributeProvider;
    private final PropertyProvider propertyProvider;
    /**
     * Stored as given and not consulted by any method of this class.
     */
    final boolean enabled;
    /**
     * notifyHost only makes its reflective calls when this is true, in addition to both method
     * handles being present.
     */
    private final boolean trackingEnabled;
    /**
     * Wraps the shared background executor; only processTestStoreAsync submits to it.
     */
    private final SerialExecutor backgroundExecutor;
    private String userId;
    private ApptimizeContext sdkConfig;
    /**
     * Copy-on-write lists let notification loops iterate a stable snapshot while listeners are
     * added or removed from other threads, without ConcurrentModificationException.
     */
    List<ExperimentListener> listeners = new CopyOnWriteArrayList<>();
    private List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners = new CopyOnWriteArrayList<>();
    private List<ExperimentObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * These three single listeners are replaced by their setters under the monitor and read under
     * the monitor before a notification task is posted.
     */
    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    /**
     * Seeded from the repository's cached response in the constructor, changed by excludeTest,
     * includeTest and clearExcludedTests, and written back with syncExcludedIds so the next
     * construction starts from the same set.
     */
    private final Set<Long> excludedIds;
    /**
     * Variant ids whose participation has been recorded since the last finishUpdate cleared it; a
     * false return from add marks a repeat access, which then skips the participation bookkeeping.
     */
    private final Set<Long> processedIds;
    private RequestSender serviceProxy;
    /**
     * Running sum of adjustPendingCount calls in the main process; reaching zero triggers
     * stateSyncManager.notifyRefresh.
     */
    private int pendingCount;
    /**
     * Volatile so the early checks at the top of unsynchronized methods see a shutdown made by
     * another thread without taking the monitor.
     */
    volatile boolean shutdown;
    private ContextInfo contextInfo;
    private final DeviceStateStore store;
    /**
     * Filled by initReflection; both stay null when the class or either method cannot be found,
     * and notifyHost then does nothing.
     */
    private Method trackMethod = null;
    private Method setTestsMethod = null;
    /**
     * Memo of getTestInfos; every access, enrollment change and processed update sets it back to
     * null so the next call rebuilds it.
     */
    private Map<String, ApptimizeTestInfo> cachedTestInfo = null;
    static final String TAG = ExperimentManager.class.getSimpleName();
    /**
     * Table of 78 message and key texts, filled once in the static block and read by index
     * everywhere else in the class.
     */
    private static final String[] strings;

    static {
        // Each pass of the outer loop transforms the current encoded text, interns the result,
        // stores it at index, and then the switch chooses the next index and text to process.
        String encoded = "";
        int step = -1;
        // The length must cover the highest index written, 77; target always refers back to this
        // same array.
        String[] table = new String[78];
        String[] target = table;
        int index = 0;
        outer:
        while (true) {
            // A fresh char array per pass, so the transform below rewrites a copy and never the
            // source text.
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            while (true) {
                if (pos < length) {
                    // Each character is XOR-ed with one of five key values picked by pos % 5, so
                    // the key pattern repeats every five characters.
                    chars[pos] = (char) (chars[pos] ^ (pos % 5 != 0 ? pos % 5 != 1 ? pos % 5 != 2 ? pos % 5 != 3 ? 59 : 'x' : 3 : 't' : '1'));
                    pos++;
                } else {
                    // Interning makes each table entry the canonical instance of its text.
                    String decoded = new String(chars).intern();
                    // step starts at -1, so the first pass takes default and fills index 0; case k
                    // then fills index k + 1 and prepares index k + 2. Traced: step -1 fills 0,
                    // step 0 fills 1, step 75 fills 76, step 76 fills 77 and ends the loop.
                    switch (step) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            target = table;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            target[index] = decoded;
                            target = table;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            target[index] = decoded;
                            target = table;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            target[index] = decoded;
                            target = table;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            target[index] = decoded;
                            target = table;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            target[index] = decoded;
                            target = table;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        case 7:
                            target[index] = decoded;
                            target = table;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue outer;
                        case 8:
                            target[index] = decoded;
                            target = table;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue outer;
                        case 9:
                            target[index] = decoded;
                            target = table;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue outer;
                        case 10:
                            target[index] = decoded;
                            target = table;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue outer;
                        case 11:
                            target[index] = decoded;
                            target = table;
                            index = 13;
                            encoded = "";
                            step = 12;
                            continue outer;
                        case 12:
                            target[index] = decoded;
                            target = table;
                            index = 14;
                            encoded = "";
                            step = 13;
                            continue outer;
                        case 13:
                            target[index] = decoded;
                            target = table;
                            index = 15;
                            encoded = "";
                            step = 14;
                            continue outer;
                        case 14:
                            target[index] = decoded;
                            target = table;
                            index = 16;
                            encoded = "";
                            step = 15;
                            continue outer;
                        case 15:
                            target[index] = decoded;
                            target = table;
                            index = 17;
                            encoded = "";
                            step = 16;
                            continue outer;
                        case 16:
                            target[index] = decoded;
                            target = table;
                            index = 18;
                            encoded = "";
                            step = 17;
                            continue outer;
                        case 17:
                            target[index] = decoded;
                            target = table;
                            index = 19;
                            encoded = "";
                            step = 18;
                            continue outer;
                        case 18:
                            target[index] = decoded;
                            target = table;
                            index = 20;
                            encoded = "";
                            step = 19;
                            continue outer;
                        case 19:
                            target[index] = decoded;
                            target = table;
                            index = 21;
                            encoded = "";
                            step = 20;
                            continue outer;
                        case 20:
                            target[index] = decoded;
                            target = table;
                            index = 22;
                            encoded = "";
                            step = 21;
                            continue outer;
                        case 21:
                            target[index] = decoded;
                            target = table;
                            index = 23;
                            encoded = "";
                            step = 22;
                            continue outer;
                        case 22:
                            target[index] = decoded;
                            target = table;
                            index = 24;
                            encoded = "";
                            step = 23;
                            continue outer;
                        case 23:
                            target[index] = decoded;
                            target = table;
                            index = 25;
                            encoded = "";
                            step = 24;
                            continue outer;
                        case 24:
                            target[index] = decoded;
                            target = table;
                            index = 26;
                            encoded = "";
                            step = 25;
                            continue outer;
                        case 25:
                            target[index] = decoded;
                            target = table;
                            index = 27;
                            encoded = "";
                            step = 26;
                            continue outer;
                        case 26:
                            target[index] = decoded;
                            target = table;
                            index = 28;
                            encoded = "";
                            step = 27;
                            continue outer;
                        case 27:
                            target[index] = decoded;
                            target = table;
                            index = 29;
                            encoded = "";
                            step = 28;
                            continue outer;
                        case 28:
                            target[index] = decoded;
                            target = table;
                            index = 30;
                            encoded = "";
                            step = 29;
                            continue outer;
                        case 29:
                            target[index] = decoded;
                            target = table;
                            index = 31;
                            encoded = "";
                            step = 30;
                            continue outer;
                        case 30:
                            target[index] = decoded;
                            target = table;
                            index = 32;
                            encoded = "";
                            step = 31;
                            continue outer;
                        case 31:
                            target[index] = decoded;
                            target = table;
                            index = 33;
                            encoded = "";
                            step = 32;
                            continue outer;
                        case 32:
                            target[index] = decoded;
                            target = table;
                            index = 34;
                            encoded = "";
                            step = 33;
                            continue outer;
                        case 33:
                            target[index] = decoded;
                            target = table;
                            index = 35;
                            encoded = "";
                            step = 34;
                            continue outer;
                        case 34:
                            target[index] = decoded;
                            target = table;
                            index = 36;
                            encoded = "";
                            step = 35;
                            continue outer;
                        case 35:
                            target[index] = decoded;
                            target = table;
                            index = 37;
                            encoded = "";
                            step = 36;
                            continue outer;
                        case 36:
                            target[index] = decoded;
                            target = table;
                            index = 38;
                            encoded = "";
                            step = 37;
                            continue outer;
                        case 37:
                            target[index] = decoded;
                            target = table;
                            index = 39;
                            encoded = "";
                            step = 38;
                            continue outer;
                        case 38:
                            target[index] = decoded;
                            target = table;
                            index = 40;
                            encoded = "";
                            step = 39;
                            continue outer;
                        case 39:
                            target[index] = decoded;
                            target = table;
                            index = 41;
                            encoded = "";
                            step = 40;
                            continue outer;
                        case 40:
                            target[index] = decoded;
                            target = table;
                            index = 42;
                            encoded = "";
                            step = 41;
                            continue outer;
                        case 41:
                            target[index] = decoded;
                            target = table;
                            index = 43;
                            encoded = "";
                            step = 42;
                            continue outer;
                        case 42:
                            target[index] = decoded;
                            target = table;
                            index = 44;
                            encoded = "";
                            step = 43;
                            continue outer;
                        case 43:
                            target[index] = decoded;
                            target = table;
                            index = 45;
                            encoded = "";
                            step = 44;
                            continue outer;
                        case 44:
                            target[index] = decoded;
                            target = table;
                            index = 46;
                            encoded = "";
                            step = 45;
                            continue outer;
                        case 45:
                            target[index] = decoded;
                            target = table;
                            index = 47;
                            encoded = "";
                            step = 46;
                            continue outer;
                        case 46:
                            target[index] = decoded;
                            target = table;
                            index = 48;
                            encoded = "";
                            step = 47;
                            continue outer;
                        case 47:
                            target[index] = decoded;
                            target = table;
                            index = 49;
                            encoded = "";
                            step = 48;
                            continue outer;
                        case 48:
                            target[index] = decoded;
                            target = table;
                            index = 50;
                            encoded = "";
                            step = 49;
                            continue outer;
                        case 49:
                            target[index] = decoded;
                            target = table;
                            index = 51;
                            encoded = "";
                            step = 50;
                            continue outer;
                        case 50:
                            target[index] = decoded;
                            target = table;
                            index = 52;
                            encoded = "";
                            step = 51;
                            continue outer;
                        case 51:
                            target[index] = decoded;
                            target = table;
                            index = 53;
                            encoded = "";
                            step = 52;
                            continue outer;
                        case 52:
                            target[index] = decoded;
                            target = table;
                            index = 54;
                            encoded = "";
                            step = 53;
                            continue outer;
                        case 53:
                            target[index] = decoded;
                            target = table;
                            index = 55;
                            encoded = "";
                            step = 54;
                            continue outer;
                        case 54:
                            target[index] = decoded;
                            target = table;
                            index = 56;
                            encoded = "";
                            step = 55;
                            continue outer;
                        case 55:
                            target[index] = decoded;
                            target = table;
                            index = 57;
                            encoded = "";
                            step = 56;
                            continue outer;
                        case 56:
                            target[index] = decoded;
                            target = table;
                            index = 58;
                            encoded = "";
                            step = 57;
                            continue outer;
                        case 57:
                            target[index] = decoded;
                            target = table;
                            index = 59;
                            encoded = "";
                            step = 58;
                            continue outer;
                        case 58:
                            target[index] = decoded;
                            target = table;
                            index = 60;
                            encoded = "";
                            step = 59;
                            continue outer;
                        case 59:
                            target[index] = decoded;
                            target = table;
                            index = 61;
                            encoded = "";
                            step = 60;
                            continue outer;
                        case 60:
                            target[index] = decoded;
                            target = table;
                            index = 62;
                            encoded = "";
                            step = 61;
                            continue outer;
                        case 61:
                            target[index] = decoded;
                            target = table;
                            index = 63;
                            encoded = "";
                            step = 62;
                            continue outer;
                        case 62:
                            target[index] = decoded;
                            target = table;
                            index = 64;
                            encoded = "";
                            step = 63;
                            continue outer;
                        case 63:
                            target[index] = decoded;
                            target = table;
                            index = 65;
                            encoded = "";
                            step = 64;
                            continue outer;
                        case 64:
                            target[index] = decoded;
                            target = table;
                            index = 66;
                            encoded = "";
                            step = 65;
                            continue outer;
                        case 65:
                            target[index] = decoded;
                            target = table;
                            index = 67;
                            encoded = "";
                            step = 66;
                            continue outer;
                        case 66:
                            target[index] = decoded;
                            target = table;
                            index = 68;
                            encoded = "";
                            step = 67;
                            continue outer;
                        case 67:
                            target[index] = decoded;
                            target = table;
                            index = 69;
                            encoded = "";
                            step = 68;
                            continue outer;
                        case 68:
                            target[index] = decoded;
                            target = table;
                            index = 70;
                            encoded = "";
                            step = 69;
                            continue outer;
                        case 69:
                            target[index] = decoded;
                            target = table;
                            index = 71;
                            encoded = "";
                            step = 70;
                            continue outer;
                        case 70:
                            target[index] = decoded;
                            target = table;
                            index = 72;
                            encoded = "";
                            step = 71;
                            continue outer;
                        case 71:
                            target[index] = decoded;
                            target = table;
                            index = 73;
                            encoded = "";
                            step = 72;
                            continue outer;
                        case 72:
                            target[index] = decoded;
                            target = table;
                            index = 74;
                            encoded = "";
                            step = 73;
                            continue outer;
                        case 73:
                            target[index] = decoded;
                            target = table;
                            index = 75;
                            encoded = "";
                            step = 74;
                            continue outer;
                        case 74:
                            target[index] = decoded;
                            target = table;
                            index = 76;
                            encoded = "";
                            step = 75;
                            continue outer;
                        case 75:
                            target[index] = decoded;
                            target = table;
                            index = 77;
                            encoded = "";
                            step = 76;
                            continue outer;
                        case 76:
                            target[index] = decoded;
                            // The only exit from the outer loop, reached after the final entry,
                            // index 77, has been stored.
                            break outer;
                        // Taken only on the first pass, while step is still -1.
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
            }
        }
        // Published only after all 78 entries are filled, so any access to strings after class
        // initialization sees a complete table.
        strings = table;
    }

    /**
     * Every collaborator is injected; the constructor's own work is ordering. StateSyncManager has
     * to exist before uploader.attach, the sync listener and the first refresh, and
     * refreshExperiments runs last because it reads excludedIds and stateSyncManager, which are
     * only assigned shortly before it.
     */
    public ExperimentManager(RemoteConfigLoader repository, EventTracker eventTracker, AttributeProvider attributeProvider, StatsStore statsStore, PropertyBag settingsStore, FeatureFlags featureFlags, PropertyProvider propertyProvider, EnrollmentStore enrollmentStore, Apptimize.OnExperimentRunListener experimentRunListener, Apptimize.OnTestRunListener testRunListener, Apptimize.OnTestEnrollmentChangedListener enrollmentListener, List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners, DeviceInfo deviceInfo, String appEnvironmentName, String sessionId, String userId, Map<String, Object> userAttributes, Map<String, Object> initialAttributes, StorageHandler configSource, StorageHandler fetchedSource, PassThroughProvider passThroughProvider, EventUploader uploader, Context context, ApptimizeContext sdkConfig, ContextInfo contextInfo, boolean enabled, boolean trackingEnabled) {
        this.pendingCount = 0;
        this.shutdown = false;
        this.processedIds = new HashSet<>();
        // The device-state store comes from sdkConfig rather than a parameter; syncDeviceState
        // later copies its state into the repository response.
        this.store = sdkConfig.getDeviceStateStore();
        this.repository = repository;
        this.eventTracker = eventTracker;
        this.attributeProvider = attributeProvider;
        this.statsStore = statsStore;
        this.settingsStore = settingsStore;
        this.featureFlags = featureFlags;
        this.propertyProvider = propertyProvider;
        this.enrollmentStore = enrollmentStore;
        this.deviceInfo = deviceInfo;
        this.sessionId = sessionId;
        this.userId = userId;
        this.uploader = uploader;
        this.context = context;
        this.sdkConfig = sdkConfig;
        this.experimentRunListener = experimentRunListener;
        // A null list is accepted and leaves the set of processed listeners empty; otherwise the
        // elements are copied into this object's own list, so later changes to the caller's list
        // are not seen.
        if (experimentsProcessedListeners != null) {
            this.experimentsProcessedListeners.addAll(experimentsProcessedListeners);
        }
        this.testRunListener = testRunListener;
        this.enrollmentListener = enrollmentListener;
        this.enabled = enabled;
        this.contextInfo = contextInfo;
        this.trackingEnabled = trackingEnabled;
        this.backgroundExecutor = new SerialExecutor(BackgroundExecutors.shared);
        // Runs before any enrollment can reach notifyHost, which needs the handles this sets.
        initReflection();
        // When the method lookup throws, serviceProxy keeps its default null and the failure is
        // only logged at debug level; adjustPendingCount is the only method that uses the proxy.
        try {
            this.serviceProxy = new RequestBuilder(this).addMethod(strings[55], ExperimentManager.class.getDeclaredMethod("", Integer.class)).build(this.sdkConfig.getSettings());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.logDebugWithThrowable(TAG, strings[56], e);
        }
        // Gives the property provider a way back into this manager's session data through an
        // adapter bound to this instance.
        this.propertyProvider.setSessionProvider(new SessionProviderAdapter(this));
        // Handed to StateSyncManager in this list order: the task interceptor, the property
        // provider's interceptor, then the pass-through provider.
        List interceptors = new ArrayList<>();
        interceptors.add(new TaskInterceptor(contextInfo));
        interceptors.add(this.propertyProvider.getInterceptor());
        interceptors.add(passThroughProvider);
        this.stateSyncManager = new StateSyncManager(repository, configSource, fetchedSource, interceptors, this, contextInfo, featureFlags, sessionId, userId, appEnvironmentName, this.sdkConfig, this.propertyProvider.getSessionClock());
        // Attach happens after StateSyncManager is built, so the uploader never sees a manager
        // without sync state.
        uploader.attach(this);
        this.stateSyncManager.addListener(new StateSyncListener(this));
        ConfigSnapshot config = repository.getResponse();
        Set<Long> excluded;
        if (config != null) {
            // Copied into a new HashSet so the set this manager edits is mutable and separate from
            // the collection held by the cached response.
            excluded = new HashSet<>(config.getExcludedIds());
            ApptimizeLogger.logDebug(TAG, strings[54] + excluded.toString());
            if (FlowFlags.mode != 0) {
                NamedRunnable.flowCount++;
                excluded = new HashSet<>();
            }
        } else {
            // With no cached response the manager starts with no excluded tests.
            excluded = new HashSet<>();
        }
        this.excludedIds = excluded;
        // The first evaluation uses the caller's user and initial attributes and completes through
        // IdleTask.
        refreshExperiments(userAttributes, initialAttributes);
    }

    /**
     * Sends a CUSTOMER_USER_ID_CHANGED unenrollment notice for every experiment selected by the
     * state's own id set; a null state sends nothing. setUserId calls this before assigning the
     * new id, so the test info built for each notice still carries the previous user id.
     */
    private void unenrollChangedUsers(ExperimentConfig experimentState) {
        if (experimentState != null) {
            for (TestVariant child : experimentState.selectExperiments(experimentState.getExperimentIds())) {
                unenrollUser(child, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
                if (FlowFlags.mode != 0) {
                    return;
                }
            }
        }
    }

    /**
     * The diffing is done by ExperimentConfig.notifyChanges, and ConfigChangeHandler receives the
     * results; passing null as the old config, as setUserId does, compares the new config against
     * no previous state.
     */
    void notifyStateChange(ExperimentConfig oldConfig, ExperimentConfig newConfig) {
        ExperimentConfig.notifyChanges(oldConfig, newConfig, new ConfigChangeHandler(this));
    }

    /**
     * Same as refreshWithCallback, with IdleTask as the completion callback.
     */
    synchronized void refreshExperiments(Map<String, Object> userAttributes, Map<String, Object> initialAttributes) {
        refreshWithCallback(userAttributes, initialAttributes, new IdleTask(this));
    }

    /**
     * The attribute writes, stats snapshot and evaluation are all taken under the monitor, so
     * applyConfig sees one consistent set of inputs.
     */
    private synchronized void refreshWithCallback(Map<String, Object> userAttributes, Map<String, Object> initialAttributes, NamedRunnable callback) {
        // The non-short-circuit | makes both putAll calls run even when the first already reports
        // a change; refreshing is true when either scope changed.
        boolean refreshing = settingsStore.putAll(AttributeScope.USER_ATTRIBUTES, userAttributes) | settingsStore.putAll(AttributeScope.INITIAL_ATTRIBUTES, initialAttributes);
        RefreshResult statsResult = this.statsStore.snapshot();
        // The stats snapshot taken here travels into RefreshCompletionTask, so completion compares
        // and restores against the stats as they were when the refresh began.
        this.stateSyncManager.applyConfig(statsResult, this.excludedIds, buildEvaluation(), new RefreshCompletionTask(this, refreshing, statsResult, callback));
    }

    /**
     * Runs after a refresh: stores the new experiment state in enrollmentStore, records enrollment
     * events when attributes changed, and forces an immediate upload when there is something new
     * to send.
     */
    synchronized void processRefreshResult(boolean refresh, RefreshResult statsResult) {
        ApptimizeLogger.logInfo(TAG, strings[67]);
        ExperimentConfig experimentState = getExperimentState();
        // The enrollment store is left as it was when the sync manager has no snapshot yet.
        if (experimentState != null) {
            this.enrollmentStore.update(experimentState);
        }
        if (refresh) {
            List<TestEnrollment> eventRecords = new LinkedList<>();
            // One record per enrolled id, built with createTestRecord, so unknown ids still
            // produce a record with cycle and bucket -1.
            for (Long id : getEnrolledIds()) {
                eventRecords.add(createTestRecord(id.longValue()));
                if (FlowFlags.mode != 0) {
                    break;
                }
            }
            this.eventTracker.recordEnrollments(getEnrolledIds(), eventRecords);
        }
        // Upload right away only when new stats or pending events exist
        if (statsResult.getTimestamp() <= this.statsStore.getLastSubmissionTime() && !this.eventTracker.hasPendingEvents()) {
            return;
        }
        // For example, a snapshot timestamp of 500 against a last submission at 400 reaches this
        // line; a timestamp of 400 with no pending events returns above instead.
        this.uploader.uploadNow();
    }

    /**
     * A fresh stats snapshot and evaluation are built at call time; force is passed through
     * unchanged and no completion callback is given.
     */
    synchronized void processTestStore(ExperimentContainer testStore, String source, String content, boolean force) {
        if (this.shutdown) {
            return;
        }
        this.stateSyncManager.applyWithCheck(testStore, source, content, force, this.statsStore.snapshot(), this.excludedIds, buildEvaluation(), null);
    }

    /**
     * Returns before anything is applied; the work runs later on backgroundExecutor inside an
     * ExperimentRefreshTask, and this method itself does not check shutdown.
     */
    void processTestStoreAsync(ExperimentContainer testStore, String source, String content, boolean force) {
        this.backgroundExecutor.execute(new ExperimentRefreshTask(this, testStore, source, content, force));
    }

    /**
     * Same inputs as processTestStore, but through applyUpdate, without a force flag and with the
     * caller's completion callback.
     */
    public synchronized void applyTestStore(ExperimentContainer testStore, String source, String content, NamedRunnable callback) {
        if (this.shutdown) {
            return;
        }
        this.stateSyncManager.applyUpdate(testStore, source, content, this.statsStore.snapshot(), this.excludedIds, buildEvaluation(), callback);
    }

    public synchronized void setTestStore(ExperimentContainer testStore) {
        if (this.shutdown) {
            return;
        }
        // Hands the store to StateSyncManager.activateFetched; no evaluation or stats snapshot is
        // built here.
        this.stateSyncManager.activateFetched(testStore);
    }

    public synchronized void reset() {
        if (this.shutdown) {
            return;
        }
        // Ignored after shutdown; otherwise StateSyncManager.revertToDefault does the work.
        this.stateSyncManager.revertToDefault();
    }

    /**
     * Completion of an applied update. The order matters: processedIds is cleared first so
     * participation counts again under the new configuration, enrollment and stats are brought up
     * to date next, and listeners are notified last, after the cache of test info has been
     * dropped.
     */
    synchronized void finishUpdate(boolean refresh, RefreshResult statsResult) {
        this.processedIds.clear();
        List<TestEnrollment> eventRecords = new LinkedList<>();
        for (Long id : getEnrolledIds()) {
            eventRecords.add(createTestRecord(id.longValue()));
            if (FlowFlags.mode != 0) {
                break;
            }
        }
        // Version -1 is recorded when attributes changed during the refresh or when there is no
        // current state; otherwise the current rule's version is used.
        if (refresh || getCurrentUserState() == null) {
            this.eventTracker.recordEnrollmentState(-1, getEnrolledIds(), eventRecords);
        } else {
            this.eventTracker.recordEnrollmentState(getCurrentUserState().getRule().getVersion(), getEnrolledIds(), eventRecords);
        }
        this.enrollmentStore.update(getExperimentState());
        this.statsStore.restore(statsResult.getPublishedConfigs(), statsResult.getProcessedConfigs());
        Map<String, Object> deviceAttributes;
        // A RuntimeException while reading device attributes is logged and replaced by an empty
        // map, so the rest of the update still completes.
        try {
            deviceAttributes = this.deviceInfo.getAttributes();
        } catch (RuntimeException e) {
            ApptimizeLogger.logInfoWithThrowable(TAG, strings[66], e);
            deviceAttributes = new HashMap<>();
        }
        // Enrollment events are recorded again only when the device attributes actually changed
        // the stored values.
        if (this.settingsStore.putAll(AttributeScope.DEVICE_ATTRIBUTES, deviceAttributes)) {
            this.eventTracker.recordEnrollments(getEnrolledIds(), eventRecords);
        }
        this.uploader.scheduleUpload();
        scheduleUpdate();
        notifyExperimentsProcessed();
    }

    /**
     * Not synchronized: the counter changes outside the monitor, and only the notifyRefresh call
     * at zero takes it.
     */
    void adjustPendingCount(Integer adjustCount) {
        ApptimizeLogger.logVerbose(TAG, strings[64] + adjustCount);
        // Outside the main process the change is forwarded through the service proxy
        if (!this.sdkConfig.getSettings().isMainProcess()) {
            this.serviceProxy.invoke(strings[63], adjustCount);
            if (FlowFlags.mode == 0) {
                return;
            }
        }
        // For example, adjustments of +1, +1, -1 and -1 move the count to 1, 2, 1 and 0, and only
        // the last one reaches notifyRefresh.
        this.pendingCount += adjustCount.intValue();
        ApptimizeLogger.logVerbose(TAG, strings[65] + this.pendingCount);
        if (this.pendingCount != 0) {
            return;
        }
        synchronized (this) {
            this.stateSyncManager.notifyRefresh();
        }
    }

    /**
     * Registers an EventSourceListener bound to this manager on the given source; nothing is
     * stored here.
     */
    public void addObserver(EventSource eventSource) {
        eventSource.addListener(new EventSourceListener(this));
    }

    /**
     * Ignored after shutdown; otherwise the given records are removed through eventTracker.
     */
    public void unregister(List<EventRecord> list) {
        if (this.shutdown) {
            return;
        }
        this.eventTracker.removeEvents(list);
    }

    /**
     * Ignored after shutdown; otherwise the given records are added through eventTracker.
     */
    public void register(List<EventRecord> list) {
        if (this.shutdown) {
            return;
        }
        this.eventTracker.addEvents(list);
    }

    /**
     * Returns the variant value for the name when one exists, else the default value, else null;
     * null also comes back after shutdown or when there is no experiment state. Observers are told
     * of the run in the finally block, outside the monitor, and only when the name maps to a
     * source id.
     */
    public ExperimentValue getExperimentValue(String name) {
        if (this.shutdown) {
            return null;
        }
        Long testId = null;
        try {
            synchronized (this) {
                ExperimentConfig experimentState = getExperimentState();
                if (experimentState == null) {
                    return null;
                }
                // Read before the value lookups so the finally block can notify even when a value
                // is returned from inside the synchronized block.
                testId = experimentState.getSourceIds().get(name);
                ExperimentValue ev = experimentState.getVariantValues().get(name);
                if (ev != null) {
                    return ev;
                }
                ExperimentValue ev2 = experimentState.getDefaultValues().get(name);
                if (ev2 != null) {
                    // The two log messages differ only by whether the default is an OverrideValue;
                    // either way the default itself is returned.
                    if (ev2 instanceof OverrideValue) {
                        ApptimizeLogger.logInfo(TAG, strings[31] + Config.describeKey(name) + strings[33]);
                    } else {
                        ApptimizeLogger.logInfo(TAG, strings[32] + Config.describeKey(name) + strings[34]);
                    }
                }
                return ev2;
            }
        } finally {
            if (testId != null) {
                notifyExperimentRun(testId.longValue());
            }
        }
    }

    /**
     * Calls onTestRun on each registered ExperimentObserver; the callers above run it outside the
     * monitor.
     */
    private void notifyExperimentRun(long experimentId) {
        for (ExperimentObserver observer : this.observers) {
            observer.onTestRun(experimentId);
            if (FlowFlags.mode != 0) {
                return;
            }
        }
    }

    /**
     * Passes the event name, payload type and data to each registered ExperimentObserver; the data
     * map is the same one given to eventTracker.
     */
    private void notifyObserversEvent(String eventName, EventPayload eventType, Map<String, Object> eventData) {
        for (ExperimentObserver observer : this.observers) {
            observer.onEvent(eventName, eventType, eventData);
            if (FlowFlags.mode != 0) {
                return;
            }
        }
    }

    /**
     * Resolves the test and copies the two listener fields under the monitor, then builds and
     * posts notification tasks after leaving it. Nothing is posted when there is no state, when
     * the root rule is not an ExperimentContainer, or when getTest finds no test for the id.
     */
    private void notifyRunListeners(final Long testId, final boolean firstRun) {
        Apptimize.OnExperimentRunListener experimentRunListener;
        Apptimize.OnTestRunListener testRunListener;
        TestVariant test;
        synchronized (this) {
            ExperimentConfig experimentState = getExperimentState();
            if (experimentState == null) {
                return;
            }
            experimentRunListener = this.experimentRunListener;
            testRunListener = this.testRunListener;
            Rule rootRule = experimentState.getSnapshot().getRule();
            if (rootRule instanceof ExperimentContainer) {
                test = ((ExperimentContainer) rootRule).getTest(testId.longValue());
                // The first run of a test is also reported through notifyHost, still inside the
                // monitor.
                if (firstRun) {
                    notifyHost(test);
                }
                if (FlowFlags.mode != 0) {
                    test = null;
                }
            } else {
                test = null;
            }
        }
        if (test == null) {
            return;
        }
        DebugLogger.log(new StringBuilder().append(strings[59]).append(firstRun).append(strings[60]).append(experimentRunListener != null ? strings[62] : strings[61]).append(" ").append(test.getTestId()).append("").append(test.getTestName()).append("").append(test.getVariantName()).toString());
        if (experimentRunListener != null) {
            // Both listeners are wrapped in tasks and handed to TaskFactory.post instead of being
            // invoked here; firstRun is passed on unchanged.
            TaskFactory.post(new ExperimentRunTask(this, experimentRunListener, test, firstRun));
        }
        if (testRunListener != null) {
            // The test info is built at this point, after the monitor has been released.
            TaskFactory.post(new TestRunTask(this, testRunListener, buildTestInfo(test), firstRun));
        }
    }

    /**
     * Name-based access. Run listeners fire on every access that resolves to a variant value,
     * while the participation bookkeeping below runs only once per id until finishUpdate clears
     * processedIds. Names that resolve only to defaults record nothing. Unlike the id-based
     * overload, this one does not notify ExperimentObservers.
     */
    public synchronized void recordAccess(String experimentName) {
        if (this.shutdown) {
            return;
        }
        ApptimizeLogger.logVerbose(TAG, strings[58]);
        // Dropped before any early return, so test info is rebuilt even for names that turn out to
        // have no variant.
        this.cachedTestInfo = null;
        ExperimentConfig experimentState = getExperimentState();
        if (experimentState == null) {
            return;
        }
        Long variantId = experimentState.getSourceIds().get(experimentName);
        if (variantId == null) {
            return;
        }
        TestVariant child = findTest(variantId.longValue());
        if (child == null) {
            return;
        }
        if (experimentState.getVariantValues().containsKey(experimentName)) {
            // recordRun's return value tells the run listeners whether this is the first run
            // recorded for the test and bucket.
            boolean firstTime = this.enrollmentStore.recordRun(child.getTestId(), child.getBucket());
            notifyRunListeners(variantId, firstTime);
            if (!this.processedIds.add(variantId)) {
                return;
            }
            if (DebugLogger.sink != null) {
                DebugLogger.log(strings[57] + variantId + "" + child.getTestName() + "" + child.getVariantName());
            }
            // From here on runs once per variant id between updates: stats participation, a
            // participation event, the persisted bucket keys and an upload request.
            this.statsStore.recordParticipation(variantId.longValue());
            this.eventTracker.recordParticipation(createTestRecord(variantId.longValue()));
            persistVariant(variantId.longValue());
            this.uploader.scheduleUpload();
        }
    }

    /**
     * Prefers the sync manager's current state and falls back to the experiment state's snapshot;
     * returns null when neither exists or when the root rule is not an ExperimentContainer.
     */
    private TestVariant findTest(long variantId) {
        ConfigSnapshot currentState = this.stateSyncManager.getCurrentState();
        if (currentState == null) {
            currentState = getExperimentState().getSnapshot();
            if (currentState == null) {
                return null;
            }
        }
        Rule rootRule = currentState.getRule();
        if (!(rootRule instanceof ExperimentContainer)) {
            return null;
        }
        return ((ExperimentContainer) rootRule).getTest(variantId);
    }

    /**
     * An unknown id still yields a record, with -1 for cycle and bucket. For example, id 42 with
     * no matching test gives TestEnrollment(42, -1, -1); a match uses the test's own test id,
     * cycle and bucket instead of the id passed in.
     */
    TestEnrollment createTestRecord(long variantId) {
        TestVariant test = findTest(variantId);
        if (test == null) {
            return new TestEnrollment(variantId, -1L, -1L);
        }
        return new TestEnrollment(test.getTestId(), test.getCycle(), test.getBucket());
    }

    /**
     * Stores the test's bucket under two TEST_VARIANTS keys, one built from the given id and cycle
     * and one from the test's variant id and cycle. Tests with bucket -1 are skipped, and nothing
     * is written when both keys already hold a value. Writes go through putSetting, and
     * updateSettings never refreshes for this scope.
     */
    private void persistVariant(long variantId) {
        TestVariant test = findTest(variantId);
        if (test == null) {
            return;
        }
        if (test.getBucket() == -1) {
            return;
        }
        String preBucketingKey = "" + variantId + "" + test.getCycle();
        String previousVariantKey = "" + test.getVariantId() + "" + test.getCycle();
        if (this.settingsStore.getValue(AttributeScope.TEST_VARIANTS, preBucketingKey) != null && this.settingsStore.getValue(AttributeScope.TEST_VARIANTS, previousVariantKey) != null) {
            ApptimizeLogger.logDebug(TAG, strings[71]);
            return;
        }
        ApptimizeLogger.logDebug(TAG, strings[69] + preBucketingKey + strings[72] + previousVariantKey + strings[70] + String.valueOf(test.getBucket()));
        putSetting(AttributeScope.TEST_VARIANTS, preBucketingKey, new Integer(test.getBucket()));
        putSetting(AttributeScope.TEST_VARIANTS, previousVariantKey, new Integer(test.getBucket()));
    }

    /**
     * Id-based access. After shutdown only a log line is written. A repeat access since the last
     * update only re-notifies run listeners, with firstRun false, and only for enrolled ids; it
     * returns before the try, so ExperimentObservers hear only of first accesses.
     */
    public void recordAccess(long variantId) {
        if (this.shutdown) {
            DebugLogger.log(strings[35] + variantId);
            return;
        }
        DebugLogger.log(strings[39] + variantId);
        synchronized (this) {
            if (!this.processedIds.add(Long.valueOf(variantId))) {
                DebugLogger.log(strings[36], Long.valueOf(variantId));
                if (getEnrolledIds().contains(Long.valueOf(variantId))) {
                    DebugLogger.log(strings[37], Long.valueOf(variantId));
                    notifyRunListeners(Long.valueOf(variantId), false);
                }
                return;
            }
        }
        // The finally block notifies observers outside the monitor, even if the bookkeeping above
        // throws.
        try {
            synchronized (this) {
                this.cachedTestInfo = null;
                // Stats participation is counted for any id, enrolled or not; the event, run
                // listeners and persisted bucket are only handled for enrolled ids.
                this.statsStore.recordParticipation(variantId);
                if (getEnrolledIds().contains(Long.valueOf(variantId))) {
                    DebugLogger.log(strings[38], Long.valueOf(variantId));
                    this.eventTracker.recordParticipation(createTestRecord(variantId));
                    TestVariant test = findTest(variantId);
                    // Stays false when the test cannot be found, so run listeners are told it is
                    // not a first run.
                    boolean firstTime = false;
                    if (test != null) {
                        firstTime = this.enrollmentStore.recordRun(test.getTestId(), test.getBucket());
                    }
                    notifyRunListeners(Long.valueOf(variantId), firstTime);
                    persistVariant(variantId);
                }
                this.uploader.scheduleUpload();
            }
        } finally {
            notifyExperimentRun(variantId);
        }
    }

    /**
     * Adds value to the named stat, records an event carrying the value as its single attribute,
     * notifies observers inside the monitor and requests an upload.
     */
    public void trackNumericMetric(String name, double value) {
        if (this.shutdown) {
            return;
        }
        synchronized (this) {
            this.statsStore.addValue(name, value);
            Map<String, Object> attribs = new HashMap<>();
            attribs.put(strings[29], Double.valueOf(value));
            this.eventTracker.recordEvent(name, EventPayload.EVENT, attribs);
            notifyObserversEvent(name, EventPayload.EVENT, attribs);
            this.uploader.scheduleUpload();
        }
    }

    /**
     * Counts one occurrence in stats and records an event with an empty attribute map; observers
     * are notified while the monitor is held.
     */
    public void track(String eventName) {
        if (this.shutdown) {
            return;
        }
        synchronized (this) {
            this.statsStore.addValue(eventName, 1.0d);
            Map<String, Object> attribs = new HashMap<>();
            this.eventTracker.recordEvent(eventName, EventPayload.EVENT, attribs);
            notifyObserversEvent(eventName, EventPayload.EVENT, attribs);
            this.uploader.scheduleUpload();
        }
    }

    /**
     * Observers are notified before the monitor is taken, and a null name throws only after the
     * debug log has been written. LIFECYCLE and INTERNAL events are recorded but never counted in
     * stats; every other type is counted under its V3 prefix followed by buildEventKey's result.
     */
    public void trackEvent(String eventName, EventPayload payloadType, Map<String, Object> payload) {
        if (this.shutdown) {
            return;
        }
        if (DebugLogger.sink != null) {
            DebugLogger.log(new StringBuilder().append(strings[3]).append(payloadType).append(strings[2]).append(eventName == null ? strings[0] : eventName).append("").toString());
        }
        if (eventName == null) {
            throw new NullPointerException(strings[1]);
        }
        notifyObserversEvent(eventName, payloadType, payload);
        synchronized (this) {
            if (payloadType != EventPayload.LIFECYCLE && payloadType != EventPayload.INTERNAL) {
                String subKey = buildEventKey(eventName, payloadType, payload);
                this.statsStore.addValue(payloadType.getV3Prefix() + subKey, 1.0d);
            }
            this.eventTracker.recordEvent(eventName, payloadType, payload);
            this.uploader.scheduleUpload();
        }
    }

    /**
     * Only SCREEN_VIEW and INTERACTION payloads get a composite key; every other type is keyed by
     * the event name, and the name is not part of the composite key. The key joins up to three
     * payload fields: a leading field when present, then one of two fields chosen by which of two
     * constants a type field equals, then a trailing field. Separators are only added once the key
     * already holds text.
     */
    private static String buildEventKey(String eventName, EventPayload payloadType, Map<String, Object> payload) {
        if (payloadType != EventPayload.SCREEN_VIEW && payloadType != EventPayload.INTERACTION) {
            return eventName;
        }
        String suffix = "";
        if (payload.containsKey(strings[17])) {
            suffix = suffix + payload.get(strings[11]);
        }
        // The equals call is made on the constant, so a missing or null type field is simply no
        // match.
        if (strings[8].equals(payload.get(strings[13]))) {
            if (payload.containsKey(strings[14])) {
                if (suffix.length() > 0) {
                    suffix = suffix + strings[18];
                }
                suffix = suffix + payload.get(strings[7]);
            }
        } else if (strings[10].equals(payload.get(strings[9])) && payload.containsKey(strings[6])) {
            if (suffix.length() > 0) {
                suffix = suffix + strings[15];
            }
            suffix = suffix + payload.get(strings[4]);
        }
        if (payload.containsKey(strings[19])) {
            if (suffix.length() > 0) {
                suffix = suffix + strings[5] + payload.get(strings[16]) + "";
            } else {
                suffix = suffix + payload.get(strings[12]);
            }
        }
        return suffix;
    }

    /**
     * Records the attributes under the given name through eventTracker and requests an upload;
     * stats are not touched.
     */
    public void setAttributes(String experimentName, Map<String, Object> attribs) {
        if (this.shutdown) {
            return;
        }
        synchronized (this) {
            this.eventTracker.recordAttributes(experimentName, attribs);
            this.uploader.scheduleUpload();
        }
    }

    /**
     * Counts the action like track, but with observers notified before the monitor is taken.
     */
    public void trackAction(String eventName) {
        if (this.shutdown) {
            return;
        }
        Map<String, Object> payload = new HashMap<>();
        notifyObserversEvent(eventName, EventPayload.EVENT, payload);
        synchronized (this) {
            this.statsStore.addValue(eventName, 1.0d);
            this.eventTracker.recordEvent(eventName, EventPayload.EVENT, payload);
            this.uploader.scheduleUpload();
        }
    }

    /**
     * Uses statsStore.recordValue rather than the addValue call the other tracking methods use;
     * the event carries the value as its only attribute.
     */
    public void trackRealtimeMetric(String name, double value) {
        if (this.shutdown) {
            return;
        }
        synchronized (this) {
            this.statsStore.recordValue(name, value);
            Map<String, Object> attribs = new HashMap<>();
            attribs.put(strings[68], Double.valueOf(value));
            this.eventTracker.recordEvent(name, EventPayload.EVENT, attribs);
            notifyObserversEvent(name, EventPayload.EVENT, attribs);
            this.uploader.scheduleUpload();
        }
    }

    /**
     * Everything the upload needs is captured under the monitor, and the network call runs after
     * leaving it, so a slow upload does not hold up other calls on this manager. Without a current
     * state or without upload targets a warning is logged and nothing is sent.
     */
    public void sendPendingEvents() {
        if (this.shutdown) {
            return;
        }
        ConfigSnapshot state;
        RefreshResult statsResult;
        Map persistedAttributes;
        Map workspaceAttributes;
        long lastSubmission;
        List pendingEvents;
        List targets;
        synchronized (this) {
            state = this.stateSyncManager.getCurrentState();
            if (state == null) {
                ApptimizeLogger.logWarning(TAG, strings[45]);
                return;
            }
            statsResult = this.statsStore.snapshot();
            persistedAttributes = this.settingsStore.getUnqualified(AttributeScope.USER_ATTRIBUTES);
            workspaceAttributes = this.settingsStore.getSnapshot();
            lastSubmission = this.statsStore.getLastSubmissionTime();
            pendingEvents = this.eventTracker.getPendingEvents();
            targets = state.getRule().getUploadTargets();
            if (targets == null || targets.size() == 0) {
                ApptimizeLogger.logWarning(TAG, strings[44]);
                return;
            }
        }
        // getExperimentState is synchronized itself, so it takes the monitor again briefly.
        HttpURLConnection connection = this.uploader.upload(targets, state, statsResult, persistedAttributes, workspaceAttributes, lastSubmission, pendingEvents, getExperimentState());
        // A null connection leaves everything unmarked; on success the captured snapshot and event
        // list are passed back rather than re-read, so only what was handed to the uploader is
        // marked as submitted.
        if (connection != null) {
            this.statsStore.markSubmitted(statsResult);
            this.eventTracker.markSubmitted(pendingEvents, connection);
        }
    }

    /**
     * The flag is set first so unsynchronized early checks stop new work, and then the tracker,
     * stats and uploader are shut down in that order. Only the constructor sets the flag back to
     * false.
     */
    public synchronized void shutdown() {
        this.shutdown = true;
        this.eventTracker.shutdown();
        this.statsStore.shutdown();
        this.uploader.shutdown();
    }

    /**
     * Returns a new empty list after shutdown or when there is no snapshot; otherwise the
     * snapshot's list is returned as given.
     */
    public synchronized List<ActiveEnrollment> getActiveEnrollments() {
        if (this.shutdown) {
            return new ArrayList<>();
        }
        ExperimentConfig ec = this.stateSyncManager.getSnapshot();
        if (ec == null) {
            return new ArrayList<>();
        }
        return ec.getExperiments();
    }

    public synchronized ConfigSnapshot getCurrentUserState() {
        return this.stateSyncManager.getCurrentState();
    }

    /**
     * Stores the map in the USER_ATTRIBUTES scope through updateSettings.
     */
    public synchronized void setAttributes(Map<String, Object> attributesMap) {
        updateSettings(AttributeScope.USER_ATTRIBUTES, attributesMap);
    }

    public synchronized Object getSetting(AttributeScope scope, String key) {
        return this.settingsStore.getValue(scope, key);
    }

    /**
     * Wraps the single pair in a SingleEntryMap so it follows the same change-detection and
     * refresh path as a bulk update.
     */
    public synchronized void putSetting(AttributeScope scope, String key, Object value) {
        updateSettings(scope, new SingleEntryMap(this, key, value));
    }

    /**
     * A refresh runs only when putAll reports a change and the scope is not TEST_VARIANTS, so
     * bucket writes from persistVariant never trigger re-evaluation.
     */
    public synchronized void updateSettings(AttributeScope scope, Map<String, Object> delta) {
        if (this.shutdown) {
            return;
        }
        if (this.settingsStore.putAll(scope, delta) && scope != AttributeScope.TEST_VARIANTS) {
            notifyChanged(strings[73]);
        }
    }

    public synchronized void removeSetting(AttributeScope scope) {
        removeSettings(Arrays.asList(scope));
    }

    /**
     * Each scope is cleared by prefix, and notifyChanged then runs once for the whole list,
     * whether or not anything was removed.
     */
    public synchronized void removeSettings(List<AttributeScope> scopes) {
        if (this.shutdown) {
            return;
        }
        for (AttributeScope scope : scopes) {
            this.settingsStore.removeByPrefix(scope);
            if (FlowFlags.mode != 0) {
                break;
            }
        }
        notifyChanged(strings[53]);
    }

    /**
     * Re-evaluates with empty attribute maps, so refreshWithCallback writes no new attributes, and
     * the given key reaches ExperimentEventsTask. Skipped when there is no current state or the
     * root rule is not an ExperimentContainer.
     */
    private synchronized void notifyChanged(String attributeKey) {
        ConfigSnapshot currentState = this.stateSyncManager.getCurrentState();
        if (currentState != null && (currentState.getRule() instanceof ExperimentContainer)) {
            refreshWithCallback(Collections.emptyMap(), Collections.emptyMap(), new ExperimentEventsTask(this, attributeKey));
        }
    }

    /**
     * Looks up a class by name and two of its methods, which notifyHost invokes with a null
     * receiver. A missing class is logged at debug level, missing methods at error level, and in
     * both cases the handles stay null.
     */
    private synchronized void initReflection() {
        try {
            Class cls = Class.forName(strings[49]);
            this.trackMethod = cls.getDeclaredMethod(strings[48], String.class, Map.class);
            this.setTestsMethod = cls.getDeclaredMethod(strings[50], String.class, String[].class);
            ApptimizeLogger.logDebug(TAG, strings[51]);
        } catch (ClassNotFoundException ex) {
            ApptimizeLogger.logDebug(TAG, strings[47]);
        } catch (NoSuchMethodException ex2) {
            ApptimizeLogger.logError(TAG, strings[52]);
        }
    }

    /**
     * Sends one tracking call with the test name, the variant name and the two combined, then a
     * second call listing every test in getTestInfos the user has participated in.
     * IllegalAccessException and InvocationTargetException are logged and not rethrown.
     */
    public synchronized void notifyHost(TestVariant test) {
        if (this.trackMethod != null && this.setTestsMethod != null && this.trackingEnabled) {
            try {
                String label = strings[25];
                Map<String, Object> attributes = new HashMap<>();
                attributes.put(strings[22], test.getTestName());
                attributes.put(strings[24], test.getVariantName());
                attributes.put(strings[26], test.getTestName() + "" + test.getVariantName());
                this.trackMethod.invoke(null, label, attributes);
                // Called while this synchronized method holds the monitor; getTestInfos may return
                // its cached map here.
                Map<String, ApptimizeTestInfo> apptimizeTestInfos = getTestInfos();
                List<String> participatedTests = new ArrayList<>();
                for (String key : apptimizeTestInfos.keySet()) {
                    ApptimizeTestInfo testInfo = apptimizeTestInfos.get(key);
                    if (testInfo.userHasParticipated()) {
                        participatedTests.add(testInfo.getTestName() + "" + testInfo.getEnrolledVariantName());
                    }
                    if (FlowFlags.mode != 0) {
                        break;
                    }
                }
                this.setTestsMethod.invoke(null, label, participatedTests.toArray(new String[participatedTests.size()]));
            } catch (IllegalAccessException accessException) {
                ApptimizeLogger.logError(TAG, strings[23]);
            } catch (InvocationTargetException invocationException) {
                ApptimizeLogger.logError(TAG, strings[21]);
            }
        }
    }

    /**
     * Dates are built from millisecond values and stay null when there is no start time or no
     * enrollment time for the test. The check counter is read from the TEST_VARIANTS key built
     * from test id and cycle and is 0 when absent; the user id is whatever is current at call
     * time.
     */
    private ApptimizeTestInfo buildTestInfo(TestVariant test) {
        Long testId = test.getTestId();
        Date activationDate = null;
        if (test.getStartTime() != null) {
            activationDate = new Date(test.getStartTime().longValue());
        }
        Map enrollmentTimes = this.enrollmentStore.getEnrollmentTimes();
        Date enrollmentDate = null;
        if (enrollmentTimes.containsKey(testId)) {
            enrollmentDate = new Date(((Long) enrollmentTimes.get(testId)).longValue());
        }
        String preBucketingKey = "" + testId + "" + test.getCycle();
        Integer numCheckedSinceAppLaunch = (Integer) this.settingsStore.getValue(AttributeScope.TEST_VARIANTS, preBucketingKey);
        return new ApptimizeTestInfo(test.getTestName(), test.getVariantId(), test.getVariantKey(), test.getVariantName(), testId, activationDate, enrollmentDate, this.enrollmentStore.getParticipation(testId.longValue()), test.getCycle(), test.getBucket(), numCheckedSinceAppLaunch != null ? numCheckedSinceAppLaunch.intValue() : 0, getUserId(), AppEnvironment.getAppVersionName(this.context));
    }

    /**
     * Returns the cached map when there is one. Only a fully built map is cached; the empty maps
     * returned for a missing state or a non-container rule are rebuilt on every call. Entries are
     * keyed by test name, so two enrolled ids with the same name leave only the later one.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        if (this.cachedTestInfo != null) {
            ApptimizeLogger.logVerbose(TAG, strings[40]);
            return this.cachedTestInfo;
        }
        Map<String, ApptimizeTestInfo> info = new HashMap<>();
        ConfigSnapshot currentState = this.stateSyncManager.getCurrentState();
        if (currentState == null) {
            return Collections.unmodifiableMap(info);
        }
        Rule rootRule = currentState.getRule();
        if (!(rootRule instanceof ExperimentContainer)) {
            return Collections.unmodifiableMap(info);
        }
        ExperimentContainer testStore = (ExperimentContainer) rootRule;
        for (Long enrolledId : getEnrolledIds()) {
            TestVariant test = testStore.getTest(enrolledId.longValue());
            if (test != null) {
                info.put(test.getTestName(), buildTestInfo(test));
                if (FlowFlags.mode != 0) {
                    break;
                }
            } else {
                // An enrolled id with no matching test is logged and left out of the map.
                ApptimizeLogger.logError(TAG, strings[41] + enrolledId + strings[43]);
            }
        }
        ApptimizeLogger.logVerbose(TAG, strings[42]);
        this.cachedTestInfo = Collections.unmodifiableMap(info);
        return this.cachedTestInfo;
    }

    /**
     * Covers every test in the container, not only enrolled ones, with one unmodifiable four-entry
     * map per test keyed by test id; the result is rebuilt on each call and never cached.
     */
    public synchronized Map<Long, Map<String, Object>> getEnrollmentDetails() {
        Map<Long, Map<String, Object>> details = new HashMap<>();
        ConfigSnapshot currentState = this.stateSyncManager.getCurrentState();
        if (currentState == null) {
            return Collections.unmodifiableMap(details);
        }
        Rule rootRule = currentState.getRule();
        if (!(rootRule instanceof ExperimentContainer)) {
            return Collections.unmodifiableMap(details);
        }
        for (TestVariant test : ((ExperimentContainer) rootRule).getTests()) {
            Map<String, Object> enrollment = new HashMap<>();
            enrollment.put(strings[74], test.getTestId());
            enrollment.put(strings[77], test.getVariantName());
            enrollment.put(strings[76], test.getVariantId());
            enrollment.put(strings[75], test.getTestName());
            details.put(test.getTestId(), Collections.unmodifiableMap(enrollment));
            if (FlowFlags.mode != 0) {
                break;
            }
        }
        return Collections.unmodifiableMap(details);
    }

    /**
     * Does nothing when the id is unchanged. Otherwise the order matters: unenrollment notices go
     * out while the old id is still set, then the id is switched in the tracker and sync manager,
     * user-scoped settings are removed, which triggers a refresh, and finally the new snapshot is
     * diffed against no prior state.
     */
    public synchronized void setUserId(String newUserId) {
        if (!GeneralUtils.safeEquals(this.userId, newUserId)) {
            unenrollChangedUsers(this.stateSyncManager.getSnapshot());
            this.userId = newUserId;
            this.eventTracker.setUserId(newUserId);
            this.stateSyncManager.setSourceTag(newUserId);
            removeSettings(Arrays.asList(AttributeScope.USER_ATTRIBUTES, AttributeScope.USER_PROPERTIES, AttributeScope.USER_SEGMENTS, AttributeScope.USER_COUNTERS, AttributeScope.USER_OVERRIDES));
            notifyStateChange(null, this.stateSyncManager.getSnapshot());
        }
    }

    public String getUserId() {
        return this.userId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        this.experimentRunListener = listener;
    }

    public synchronized void setTestRunListener(Apptimize.OnTestRunListener listener) {
        this.testRunListener = listener;
    }

    public synchronized void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        this.enrollmentListener = listener;
    }

    public synchronized void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.experimentsProcessedListeners.add(listener);
    }

    public synchronized void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.experimentsProcessedListeners.remove(listener);
    }

    /**
     * Gathers the evaluation inputs under the monitor; the version is 0 when there is no current
     * state.
     */
    final synchronized Evaluation buildEvaluation() {
        return new Evaluation(this.deviceInfo, getAllAttributes(), getDefaults(), getStateSnapshot(), getPropertySets(), getCustomEvents(), this.contextInfo.getInfo(), getCurrentUserState() != null ? getCurrentUserState().getRule().getVersion() : 0);
    }

    /**
     * Read from the sync manager on each call; nothing is cached here.
     */
    final synchronized Set<Long> getEnrolledIds() {
        return this.stateSyncManager.getExperimentIds();
    }

    public synchronized DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public synchronized ExperimentConfig getExperimentState() {
        return this.stateSyncManager.getSnapshot();
    }

    /**
     * The refresh runs before syncExcludedIds, so evaluation sees the new set first and the
     * repository response is then updated for the next construction. includeTest and
     * clearExcludedTests follow the same order.
     */
    public synchronized void excludeTest(Long id) {
        if (this.shutdown) {
            return;
        }
        this.excludedIds.add(id);
        refreshExperiments(Collections.emptyMap(), Collections.emptyMap());
        syncExcludedIds();
    }

    public synchronized void includeTest(Long id) {
        if (this.shutdown) {
            return;
        }
        this.excludedIds.remove(id);
        refreshExperiments(Collections.emptyMap(), Collections.emptyMap());
        syncExcludedIds();
    }

    public synchronized void clearExcludedTests() {
        if (this.shutdown) {
            return;
        }
        this.excludedIds.clear();
        refreshExperiments(Collections.emptyMap(), Collections.emptyMap());
        syncExcludedIds();
    }

    /**
     * A read-only view over settingsStore's snapshot; callers cannot change stored attributes
     * through it.
     */
    public synchronized Map<String, Object> getAllAttributes() {
        return Collections.unmodifiableMap(this.settingsStore.getSnapshot());
    }

    /**
     * The DEFAULT scope, returned as settingsStore provides it.
     */
    public synchronized Map<String, Object> getDefaults() {
        return this.settingsStore.getUnqualified(AttributeScope.DEFAULT);
    }

    public synchronized Map<String, Object> getAttributesFor(EntryFilter filter) {
        return this.settingsStore.filter(filter);
    }

    public synchronized Map<String, Object> getSettingsFor(AttributeScope scope) {
        return this.settingsStore.getUnqualified(scope);
    }

    /**
     * Read-only views over the feature flags, custom events and property sets, all of which feed
     * buildEvaluation.
     */
    public synchronized Map<String, Boolean> getStateSnapshot() {
        return Collections.unmodifiableMap(this.featureFlags.getFlags());
    }

    public synchronized Map<String, Set<String>> getCustomEvents() {
        return Collections.unmodifiableMap(this.propertyProvider.getCustomEvents());
    }

    public synchronized List<Map<String, Object>> getPropertySets() {
        return Collections.unmodifiableList(this.attributeProvider.getAttributeSets());
    }

    /**
     * Static so settings can be read from a PropertyBag without a manager instance.
     */
    public static Map<String, Object> loadSettings(PropertyBag settingsStore, AttributeScope scope) {
        return settingsStore.getUnqualified(scope);
    }

    public synchronized void addListener(ExperimentListener listener) {
        this.listeners.add(listener);
    }

    public synchronized void addObserver(ExperimentObserver observer) {
        this.observers.add(observer);
    }

    /**
     * Replaces the repository's cached response with a copy carrying the current excluded ids;
     * with no cached response an error is logged and nothing is saved.
     */
    public synchronized void syncExcludedIds() {
        if (this.shutdown) {
            return;
        }
        ConfigSnapshot prototype = this.repository.getResponse();
        if (prototype == null) {
            ApptimizeLogger.logError(TAG, strings[20]);
            return;
        }
        this.repository.setResponse(prototype.withExcludedIds(this.excludedIds));
    }

    /**
     * Same pattern as syncExcludedIds, copying the device-state store's current state into the
     * cached response.
     */
    public synchronized void syncDeviceState() {
        if (this.shutdown) {
            return;
        }
        ConfigSnapshot prototype = this.repository.getResponse();
        if (prototype == null) {
            ApptimizeLogger.logError(TAG, strings[27]);
            return;
        }
        this.repository.setResponse(prototype.withDeviceState(this.store.getState()));
    }

    /**
     * Null when the repository has no cached response.
     */
    public synchronized Long getCurrentVersion() {
        ConfigSnapshot prototype = this.repository.getResponse();
        if (prototype != null) {
            return prototype.getVersion();
        }
        return null;
    }

    /**
     * The notify task is submitted to the shared scheduler rather than run inline, so finishUpdate
     * returns before it runs.
     */
    final synchronized void scheduleUpdate() {
        BackgroundExecutors.scheduler.submit(new ExperimentsNotifyTask(this));
    }

    /**
     * The cache is dropped and the listener list copied under the monitor; the copy goes to a
     * posted task, so listeners added or removed afterwards do not change this round of
     * notifications.
     */
    final void notifyExperimentsProcessed() {
        List<Apptimize.OnExperimentsProcessedListener> listenersCopy;
        synchronized (this) {
            ApptimizeLogger.logVerbose(TAG, strings[46]);
            this.cachedTestInfo = null;
            listenersCopy = new LinkedList<>(this.experimentsProcessedListeners);
        }
        TaskFactory.post(new NotifyExperimentsTask(this, listenersCopy));
    }

    /**
     * The listener is read under the monitor, but the test info is built and the notice posted
     * after leaving it; nothing is built when no listener is set.
     */
    void unenrollUser(TestVariant test, final Apptimize.UnenrollmentReason reason) {
        Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
        synchronized (this) {
            ApptimizeLogger.logVerbose(TAG, strings[30]);
            this.cachedTestInfo = null;
            enrollmentListener = this.enrollmentListener;
        }
        if (enrollmentListener != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(test);
            TaskFactory.post(new UnenrollmentNotifier(this, enrollmentListener, testInfo, reason));
        }
    }

    /**
     * Mirrors unenrollUser: clears the cache and copies the listener under the monitor, then posts
     * an EnrollmentNotifier only when a listener is set.
     */
    void enrollTestUser(TestVariant test) {
        Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
        synchronized (this) {
            ApptimizeLogger.logVerbose(TAG, strings[28]);
            this.cachedTestInfo = null;
            enrollmentListener = this.enrollmentListener;
        }
        if (enrollmentListener != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(test);
            TaskFactory.post(new EnrollmentNotifier(this, enrollmentListener, testInfo));
        }
    }
}
