/*
 * Public static entry point of the SDK. setup passes an AppSetup to Invoker as a task.
 * setupComponents wires storage, fetching, the experiment manager, command routing, the core and
 * Activity tracking, then publishes the core through the volatile session field. Most public calls
 * read session once into a local and return a default or do nothing while it is null, so they work
 * before setup and after disable. setup, reset, the customer user id, forcing a variant and
 * offline mode are instead wrapped in tasks and passed to Invoker.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class Apptimize {
    public static final String TAG = Apptimize.class.getSimpleName();
    static int controlFlag;
    static ApiGuard apiGuard;
    /**
     * Volatile, so any thread sees the core published by setupComponents or the null written by
     * disable. Each API method copies it into a local so that a single call sees one consistent
     * value.
     */
    static volatile ApptimizeCore session;
    static ApptimizeContext platform;
    static ConnectivityMonitor network;
    static CountDownLatch metadataLatch = new CountDownLatch(1);
    /**
     * Passed to the ConnectivityMonitor when AppSetup creates it. Being a Boolean, it may be null.
     */
    static Boolean pendingOfflineMode;
    static Map<String, Object> stateMap = new HashMap<>();
    static final PendingTimings timings = new PendingTimings();
    static final DeferredEvents deferredEvents = new DeferredEvents();
    static MessageChannel relay;
    static ApptimizeRuntime visual;

    interface ApiGuard {
        /**
         * Hook that receives a log level, tag and message, where true means skip.
         */
        boolean shouldSkip(ApptimizeOptions.LogLevel level, String tag, String message);
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(Long experimentId, String variantName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum UnenrollmentReason {
        EXPERIMENT_WINNER_SELECTED, EXPERIMENT_STOPPED, VARIANT_CHANGED, OTHER, CUSTOMER_USER_ID_CHANGED
    }

    public enum IsFirstTestRun {
        YES, NO
    }

    public static void setup(Context context, String appKey) {
        setup(context, appKey, new ApptimizeOptions());
    }

    public static void setup(Context context, String appKey, ApptimizeOptions options) {
        // The start time is captured here, so the timings AppSetup records count from this call.
        Invoker.invoke(TAG, new AppSetupTask(new AppSetup(context, appKey, options, System.currentTimeMillis())));
    }

    public static void reset(boolean setupAgain) {
        Invoker.invoke(TAG, new ResetTask(setupAgain));
    }

    public static void disable() {
        // The session is cleared before the core is reset, so API calls arriving in the meantime
        // take the null path instead of using a core that is being reset.
        ApptimizeCore core = session;
        session = null;
        if (platform != null) {
            platform.getSettings().disable();
            Connector connector = platform.getSettings().getConnector();
            if (connector != null) {
                connector.notifyDisabled();
            }
        }
        if (core != null) {
            core.reset();
        }
    }

    static void startProcessRelay(Context context) {
        ProcessSettings settings = platform.getSettings();
        boolean multiProcess = AppEnvironment.hasSeparateProcessActivity(context);
        // A ProcessMessageRelay is used only when the app has an Activity in a separate process
        // and this is the main process, and every other case gets a NullMessageRelay. The
        // connector depends only on the multi-process check, so a secondary process still gets a
        // ServiceClient.
        relay = multiProcess && settings.isMainProcess()
                ? new ProcessMessageRelay(settings, context, platform.getErrorReporter()) : new NullMessageRelay();
        Connector connector = multiProcess
                ? new ServiceClient(settings, context, platform.getErrorReporter()) : new SingleProcessConnector(settings);
        settings.attach(relay, connector);
    }

    static MessageChannel getRelay() {
        return relay;
    }

    static AppInfo createAppInfo(Properties properties) {
        return new AppInfo(ApptimizeCore.getEnvironment(properties), ApptimizeCore.getDistribution(properties),
                ApptimizeCore.getServerRegion(properties), ApptimizeCore.getRefreshIntervalMillis(properties),
                ApptimizeCore.getSyncIntervalMillis(properties));
    }

    static void prepareStorage(Context context, String applicationDirectory, String location) {
        File directory = new File(applicationDirectory, location);
        // mkdirs runs only when the directory is missing. If it fails, the path is logged as a
        // warning and setup continues.
        if (!directory.exists() && !directory.mkdirs()) {
            ApptimizeLogger.logWarning(TAG, directory.getAbsolutePath());
        }
    }

    static void setupComponents(Context context, String storageFileName, String applicationDirectory, GlobalState globalState,
                                StorageProvider storageProvider, ApptimizeOptions options, Properties properties, ContextInfo contextInfo) {
        // Everything below uses the application context. The passed context is used only for its
        // class loader and for ActivityTrackerInitTask.
        Context appContext = context.getApplicationContext();
        ApptimizeContext config = globalState.platform;
        AppInfo appInfo = globalState.appInfo;
        String userId = AppEnvironment.getStoredUserId(appContext);
        // The storage names are the app key with 1 and 2 appended by string concatenation, so the
        // key abc gives abc1 and abc2.
        StorageHandler primaryStorage = storageProvider.open(applicationDirectory, storageFileName + 1);
        StorageHandler secondaryStorage = storageProvider.open(applicationDirectory, storageFileName + 2);
        RemoteConfigLoader repository = new RemoteConfigLoader(primaryStorage, config, true);
        EventTracker eventTracker = new EventTracker(userId);
        UrlFetcher fetcher = new UrlFetcher(new TimingBuilder(new BuilderContext())
                .setConnectTimeout(10000).setReadTimeout(30000).setWriteTimeout(10000).build());
        EventUploader uploader = new EventUploader(config, fetcher,
                appInfo.syncIntervalMillis != null ? appInfo.syncIntervalMillis : 3000L);
        PropertyProvider propertyProvider = new PropertyProvider(config.getClock());
        ExperimentManager experimentManager = new ExperimentManager(repository, eventTracker,
                new AttributeProvider(new ArrayList<Map<String, Object>>()), new StatsStore(config.getClock()), new PropertyBag(),
                new FeatureFlags(), propertyProvider, new EnrollmentStore(config.getClock()),
                null, null, null, null, globalState.deviceInfo,
                appInfo.environment, globalState.getId(), userId, stateMap, new HashMap<String, Object>(),
                primaryStorage, secondaryStorage, new PassThroughProvider(), uploader, appContext, config, contextInfo,
                true, ApptimizeCore.isSecondaryEnabled(properties));
        // The property provider is both a constructor argument of the manager and an observer of
        // it.
        experimentManager.addObserver(propertyProvider);
        // An empty metadata URL option gives an empty list rather than a list holding one empty
        // string.
        List<String> metadataUrls = options.getMetadataUrl().isEmpty()
                ? new ArrayList<String>() : Collections.singletonList(options.getMetadataUrl());
        ServiceManager serviceManager = new ServiceManager(experimentManager, fetcher, metadataUrls, config, null);
        serviceManager.start();
        CommandRouter commandRouter = new CommandRouter(storageFileName, globalState.getId(),
                AppEnvironment.loadInstanceId(appContext, config), options.getEditorUrl(), fetcher, experimentManager,
                serviceManager, config, !AppEnvironment.isDebuggableApp(appContext, config));
        // From here on, log output is forwarded to the command router's sendLog.
        LogForwarder.register(commandRouter::sendLog);
        Boolean loggingEnabled = ApptimizeCore.parseOptionalBoolean(properties);
        // Logging is on when the property is absent or true, and only an explicit false turns it
        // off.
        ApptimizeCore core = new ApptimizeCore(experimentManager, commandRouter, config, appContext, storageFileName,
                primaryStorage, secondaryStorage, options, properties, loggingEnabled == null || loggingEnabled);
        core.initialize();
        // The core is published only after initialize returns, so API callers never receive it
        // earlier. Activity tracking is wired after publication.
        session = core;
        AtomicReference<ActivityLifecycleMonitor> trackerReference = new AtomicReference<ActivityLifecycleMonitor>();
        // The task fills the reference with the lifecycle monitor. The same value, possibly null,
        // goes to ActivityHost, which then registers for no Activity events, and to the runtime.
        new ActivityTrackerInitTask(appContext, context, trackerReference).run();
        ActivityHost lifecycleTracker = new ActivityHost(trackerReference.get(), config,
                new SessionCache(BackgroundExecutors.backgroundExecutor));
        experimentManager.addObserver(lifecycleTracker);
        commandRouter.bindListener(lifecycleTracker);
        visual = new ApptimizeRuntime(context.getClassLoader(), trackerReference.get(), commandRouter, config, experimentManager,
                new ActivityTaskDispatcher(), new AppContext(appContext, BackgroundExecutors.backgroundExecutor, network),
                options.isExplicitEnablingRequired());
        // Deferred events get their sink only after the rest of the object graph is built.
        deferredEvents.attachSink(eventTracker);
    }

    public static void runTest(String testName, ApptimizeTest test) {
        // Without a session the baseline runs directly. Otherwise the core returns a failure
        // instead of throwing it, and the failure is rethrown here.
        ApptimizeCore core = session;
        if (core == null) {
            test.baseline();
            return;
        }
        RuntimeException failure = core.runTest(testName, test);
        if (failure != null) {
            throw failure;
        }
    }

    public static String getString(String name, String defaultValue) {
        // Before setup, or after disable, the default is returned unchanged. Otherwise a supplier
        // resolves the variable against the core.
        ApptimizeCore core = session;
        if (core == null) {
            return defaultValue;
        }
        return new StringVariableSupplier(defaultValue, name, core).provide();
    }

    public static double getDouble(String name, double defaultValue) {
        ApptimizeCore core = session;
        if (core == null) {
            return defaultValue;
        }
        return new DoubleVariableSupplier(defaultValue, name, core).provide();
    }

    public static void track(String eventName) {
        ApptimizeCore core = session;
        if (core != null) {
            core.recordEvent(eventName);
        }
    }

    /**
     * This form goes to addNumericAttribute, not recordEvent, so it follows a different path from
     * track(String).
     */
    public static void track(String eventName, double value) {
        ApptimizeCore core = session;
        if (core != null) {
            core.addNumericAttribute(eventName, value);
        }
    }

    public static void setNumericValue(String name, double value) {
        ApptimizeCore core = session;
        if (core != null) {
            core.setNumericAttribute(name, value);
        }
    }

    public static void trackEvent(String eventName, Map<String, Object> properties) {
        ApptimizeCore core = session;
        if (core != null) {
            core.trackEventWithProperties(eventName, EventPayload.EVENT, properties);
        }
    }

    public static void setUserAttribute(String key, Object value) {
        ApptimizeCore core = session;
        if (core != null) {
            core.storeAttribute(AttributeScope.USER_ATTRIBUTES, key, value);
        }
    }

    public static void setUserAttributes(Map<String, Object> attributes) {
        ApptimizeCore core = session;
        if (core != null) {
            core.submitProperties(attributes);
        }
    }

    public static Object getUserAttribute(String key) {
        ApptimizeCore core = session;
        return core == null ? null : core.readAttribute(AttributeScope.USER_ATTRIBUTES, key);
    }

    public static Map<String, Object> getUserAttributes() {
        ApptimizeCore core = session;
        // Without a session this returns a new empty map on each call, never a shared instance.
        return core == null ? new HashMap<String, Object>() : core.getAttributes(AttributeScope.USER_ATTRIBUTES);
    }

    public static void clearUserAttributes() {
        ApptimizeCore core = session;
        if (core != null) {
            core.clearAttributes(AttributeScope.USER_ATTRIBUTES);
        }
    }

    public static void setCustomerUserId(String customerUserId) {
        // The id is applied by a SetUserIdTask passed to Invoker, not directly against the
        // session.
        Invoker.invoke(TAG, new SetUserIdTask(customerUserId));
    }

    public static String getCustomerUserId() {
        // Unlike the other getters, these suppliers are built without the session, so this method
        // has no null check of its own.
        return new CustomerUserIdSupplier().provide();
    }

    public static String getSessionId() {
        return new SessionIdSupplier().provide();
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        ApptimizeCore core = session;
        return core == null ? new HashMap<String, ApptimizeTestInfo>() : core.getTestInfo();
    }

    public static Map<Long, Map<String, Object>> getVariants() {
        ApptimizeCore core = session;
        return core == null ? new HashMap<Long, Map<String, Object>>() : new AllVariablesSupplier(core).provide();
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        // A listener set before setup, or after disable, is dropped because there is no core to
        // add it to. The same holds for the other listener setters below.
        ApptimizeCore core = session;
        if (core != null) {
            core.addExperimentRunListener(listener);
        }
    }

    public static void setOnTestRunListener(OnTestRunListener listener) {
        ApptimizeCore core = session;
        if (core != null) {
            core.addTestRunListener(listener);
        }
    }

    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        ApptimizeCore core = session;
        if (core != null) {
            core.addEnrollmentListener(listener);
        }
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        ApptimizeCore core = session;
        if (core != null) {
            core.addExperimentsProcessedListener(listener);
        }
    }

    public static void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        ApptimizeCore core = session;
        if (core != null) {
            core.removeExperimentsProcessedListener(listener);
        }
    }

    public static void forceVariant(long variantId) {
        // Forcing goes through a task, while unforcing and clearing call the store directly and
        // are skipped when there is no session.
        Invoker.invoke(TAG, new SetVariantTask(variantId));
    }

    public static void unforceVariant(long variantId) {
        ApptimizeCore core = session;
        if (core != null) {
            core.getStore().includeTest(variantId);
        }
    }

    public static void clearForcedVariants() {
        ApptimizeCore core = session;
        if (core != null) {
            core.getStore().clearExcludedTests();
        }
    }

    public static void setOffline(boolean offline) {
        // Offline mode is applied by a SetOfflineTask passed to Invoker.
        Invoker.invoke(TAG, new SetOfflineTask(offline));
    }
}
