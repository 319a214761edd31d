/*
 * Holds the active experiment configuration, switching between a default state loader and a
 * fetched state loader, and turns applied experiment containers into an ExperimentConfig snapshot.
 * Updates enter through applyUpdate or applyConfig, pass through the provider chain inside task
 * objects, and end in publishState. publishState runs visitor pipelines to compute values,
 * enrollments and tallies, then replaceSnapshot stores the result and sends it with a checksum
 * through the request sender. activateFetched, applyOverrides and revertToDefault change which
 * loader is current, and handleFailure counts failures while the fetched loader is current.
 * Listener and transition notifications are posted to the worker executor rather than run inline.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

public class StateSyncManager implements EventChannel
{
    static final String LOG_TAG = StateSyncManager.class.getSimpleName();

    /**
     * Filled once by the static block below; its entries are read by index as log messages and
     * request names.
     */
    private static final String[] STRINGS;

    static {
        // Encoded string table, decoded once when the class is loaded
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                // The mask cycles every five characters, so position 5 reuses the mask of position
                // 0, position 6 the mask of position 1, and so on.
                switch (position % 5) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 22;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            // Interning makes equal decoded entries share one String instance.
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    /**
     * Receives the enrollment tallies computed in publishState.
     */
    private final ContextInfo dataStore;
    /**
     * Takes the container's attributes before each publish, and its full attribute set is then
     * read back into the evaluation.
     */
    private final FeatureFlags attributeStore;
    /**
     * Wrapped in a fresh Chain for every dispatch, so each update walks the providers from the
     * first one.
     */
    private final List<Provider> providers;
    /**
     * Receives containers through processTestStoreAsync when the fetched state is activated or the
     * default state is restored.
     */
    private final ExperimentManager stateListener;
    private final String sessionId;
    private final String appKey;

    /**
     * The loader that is current at start and after revertToDefault; hasPendingState compares
     * currentState against this instance by identity.
     */
    final private RemoteConfigLoader defaultState;
    /**
     * Built in the constructor from fetchedSource; it becomes current through activateFetched, or
     * at construction if it already has a stored response.
     */
    final private RemoteConfigLoader fetchedState;
    RemoteConfigLoader currentState; //This maybe should be private?

    /**
     * Counts failures reported while the fetched loader is current; it is reset to 0 only in the
     * constructor and in activateFetched.
     */
    private int pendingCount;

    private final ApptimizeContext context;
    private String sourceTag;
    private RequestSender requestSender;
    private Clock timeProvider;
    private StorageHandler configSource;

    /**
     * Null until the first load or publish; getChecksum and getExperimentIds treat null as empty.
     */
    private ExperimentConfig snapshot;

    /**
     * A copy-on-write list lets the list be iterated without holding this object's lock while
     * addListener adds entries.
     */
    List<StateListener> listeners = new CopyOnWriteArrayList<>();

    public StateSyncManager(RemoteConfigLoader defaultState, StorageHandler configSource, StorageHandler fetchedSource, List<Provider> providers, ExperimentManager stateListener, ContextInfo dataStore, FeatureFlags attributeStore, String sessionId, String sourceTag, String appKey, ApptimizeContext context, Clock timeProvider) {
        pendingCount = 0;
        this.currentState = defaultState;
        this.defaultState = defaultState;
        this.configSource = configSource;
        this.providers = providers;
        this.stateListener = stateListener;
        this.dataStore = dataStore;
        this.attributeStore = attributeStore;
        this.sessionId = sessionId;
        this.appKey = appKey;
        this.context = context;
        this.timeProvider = timeProvider;
        this.setSourceTag(sourceTag);

        ApptimizeLogger.logInfo (LOG_TAG, STRINGS[1]);

        // When the fetched loader already holds a response, it replaces the default loader as
        // current and is started, so hasPendingState is true from construction on.
        this.fetchedState = new RemoteConfigLoader(fetchedSource, context, true);
        if (fetchedState.getResponse() != null) {
            currentState = fetchedState;
            fetchedState.start();
        }
        try {
            // Binds three request names to methods of this class found by reflection; if a lookup
            // fails, the error is logged and requestSender is left null.
            requestSender = new RequestBuilder(this)
                    .addMethod(STRINGS[2], StateSyncManager.class.getDeclaredMethod("", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class))
                    .addMethod(STRINGS[4], StateSyncManager.class.getDeclaredMethod(""))
                    .addMethod(STRINGS[3], StateSyncManager.class.getDeclaredMethod("", Map.class))
                    .build(context.getSettings());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.logForcedErrorWithThrowable(LOG_TAG, STRINGS[5], e);
        }
        this.setSourceTag(sourceTag);
    }

    /**
     * Folds one checksum of the snapshot's experiment ids and one of its keys into an Adler32
     * value, so two sides with the same ids and keys compute the same number. With no snapshot,
     * both inputs are empty sets.
     */
    @Override
    public synchronized long getChecksum() {
        Adler32 checksum = new Adler32();

        Set<Long> ids = new HashSet<>();
        Set<String> keys = new HashSet<>();

        if (snapshot != null) {
            ids = snapshot.getExperimentIds();
            keys = snapshot.getKeys();
        }

        CryptoUtil.updateChecksumWithLong(checksum, CryptoUtil.checksum(ids));
        CryptoUtil.updateChecksumWithLong(checksum, CryptoUtil.checksum(keys));

        return checksum.getValue();
    }


    //Empty methods of the implemented interface.
    @Override
    public void start() {}
    @Override
    public void stop() {}
    @Override
    public void publish() {}


    /**
     * Applies the given experiments, or stores them in the default state while another state is active.
     */
    public synchronized void applyUpdate(ExperimentContainer experiments, String userId, String sourceTag, RefreshResult result, Set<Long> localEnrollments, Evaluation evaluation, NamedRunnable nextStep) {
        // With no pending state the container goes through applyWithCheck without forcing, so
        // shouldReplace decides whether it is dispatched.
        if (!hasPendingState()) {
            this.applyWithCheck(experiments, userId, sourceTag, false, result, localEnrollments, evaluation, nextStep);
            return;
        }

        // While the fetched loader is current, the container is only stored as the default
        // loader's response, with its final flag false. It takes effect once revertToDefault makes
        // the default loader current again.
        ConfigSnapshot state = new ConfigSnapshot(appKey, userId, sourceTag, context.getState().getId(), experiments, localEnrollments, GeneralUtils.currentTimeSeconds(), false);
        defaultState.setResponse(state);

        // nextStep may be null on this path, unlike the no-response path of applyConfig.
        if (nextStep != null) {
            nextStep.run();
        }
    }

    public synchronized void applyConfig(RefreshResult result, Set<Long> localEnrollments, Evaluation evaluation, NamedRunnable nextStep) {
        // Reads whichever loader is current, fetched or default.
        ConfigSnapshot state = currentState.getResponse();
        if (state != null) {
            Rule rule = state.getRule();
            if (rule instanceof ExperimentContainer) {
                // A container is passed through the providers and then handed to ApplyResultsTask.
                dispatchUpdate(rule, new ApplyResultsTask(this, rule, result, state, localEnrollments, evaluation, nextStep));
            } else {
                // Any other rule reloads the snapshot from storage with disk writes allowed; the
                // finally block restores the previous policy even if loading throws.
                StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
                try {
                    ExperimentConfig oldSnapshot = snapshot;
                    snapshot = ConfigLoader.loadConfig(configSource, context);
                    notifyTransition(oldSnapshot, snapshot, ChangeKind.NORMAL);
                } finally {
                    StrictMode.setThreadPolicy(oldPolicy);
                }
                dispatchUpdate(rule, new PublishTask(this, nextStep));
            }
            return;
        }

        // When the current loader has no response, the next step runs directly; here nextStep must
        // not be null.
        ApptimizeLogger.logForcedDebug(LOG_TAG, STRINGS[8]);
        nextStep.run();
    }

    /**
     * Publishes when there is no current response, or when the current version is not greater.
     * Example: current 5 and experiment 5 publishes; current 6 and experiment 5 does nothing. The
     * cast requires experiment to be an ExperimentContainer.
     */
    synchronized void applyIfNewer(Rule experiment, RefreshResult result, ConfigSnapshot state, Set<Long> localEnrollments, Evaluation evaluation) {
        ConfigSnapshot current = getCurrentState();

        if (current == null || current.getRule().getVersion() <= experiment.getVersion()) {
            publishState((ExperimentContainer)experiment, result, state, localEnrollments, evaluation);
        }
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * Wraps the rule in a PreprocessAndSaveTask over the provider chain; nextStep is passed on to
     * the task.
     */
    static NamedRunnable createNotifier(final Rule rule, final Chain<Provider> providers, final NamedRunnable nextStep) {
        return new PreprocessAndSaveTask(providers, nextStep, rule);
    }

    /**
     * Like createNotifier, but builds a PreprocessTask.
     */
    static NamedRunnable createFetcher(final Rule rule, final Chain<Provider> providers, final NamedRunnable nextStep) {
        return new PreprocessTask(providers, nextStep, rule);
    }

    /**
     * Runs synchronously on the caller's thread, which holds the lock when this is called from
     * applyWithCheck.
     */
    private void dispatchNotify(final Rule experiment, final NamedRunnable nextStep) {
        createNotifier(experiment, Chain.of(providers), nextStep).run();
    }

    private void dispatchUpdate(final Rule experiment, final NamedRunnable nextStep) {
        createFetcher(experiment, Chain.of(providers), nextStep).run();
    }

    /**
     * Does nothing when settings are disabled or no fetched state is pending. Example: the first
     * failure restarts the current loader and the second reverts to the default. Later calls find
     * no pending state, so they change nothing until activateFetched resets the count.
     */
    void handleFailure() {
        if (!context.getSettings().isEnabled()) {
            return;
        }

        if (hasPendingState()) {
            pendingCount ++;
            if (pendingCount == 2) {
                //Second call while a state is pending: revert to the default state.
                revertToDefault();
            } else if (pendingCount == 1) {
                //First call: restart the current state.
                this.currentState.start();
            }
        }
    }

    public void activateFetched(ExperimentContainer experiments) {
        // The counter reset and the switch happen under the lock, so hasPendingState never sees
        // the fetched loader current with a stale count.
        synchronized (this) {
            pendingCount = 0;
            ApptimizeLogger.logInfo (LOG_TAG, STRINGS[16]);
            currentState = fetchedState;
            currentState.start();
            currentState.scheduleRefresh();
        }
        // Runs outside the lock, with an empty user id and a null source tag.
        stateListener.processTestStoreAsync(experiments, "", null, true);
        try {
            // Sends the container's keys with the new checksum. A JSON failure is logged and
            // reported, but the switch to the fetched loader stays in effect.
            requestSender.send(STRINGS[17], getChecksum(), new Object[]{JsonUtil.toMap(experiments.getKeys())});
        } catch (JSONException e) {
            ApptimizeLogger.logForcedWarningWithThrowable(LOG_TAG, STRINGS[15], e);
            context.getErrorReporter().report(ErrorType.CONFIG_PARSING, e);
        }
    }

    public void revertToDefault() {
        Rule rule = null;
        ConfigSnapshot state;

        synchronized (this) {
            // Stopping the fetched loader and switching to the default happen under the lock; the
            // default's response is read in the same block so it matches the switch.
            fetchedState.stop();
            currentState = defaultState;
            state = currentState.getResponse();

            if (state != null) {
                rule = state.getRule();
            }
        }

        // Only a container response is reprocessed. With no response, rule stays null and the
        // instanceof test fails, so state is never dereferenced when it is null.
        if (rule instanceof ExperimentContainer) {
            stateListener.processTestStoreAsync((ExperimentContainer) rule, state.getUserId(), state.getSourceTag(), true);
        }

        // Sends a single null argument.
        requestSender.send(STRINGS[0], getChecksum(), new Object[]{null});
    }

    public void applyOverrides(Map<Object, Object> config) {
        // A null config means dropping overrides, which reverts to the default state.
        if (config == null) {
            revertToDefault();
            return;
        }

        ExperimentContainer experiments = null;

        try {
            experiments = ExperimentContainer.fromJson(JsonUtil.toJsonObject(config), context);
        } catch (JSONException | ConfigException ex) {
            ApptimizeLogger.logForcedWarningWithThrowable (LOG_TAG, STRINGS[9], ex);
            context.getErrorReporter().report(ErrorType.CONFIG_PARSING, ex);
        }

        if (experiments != null) {
            activateFetched(experiments);
        }
    }

    synchronized void applyWithCheck(ExperimentContainer experiments, String userId, String sourceTag, boolean userForceApply, RefreshResult result, Set<Long> pastExperiments, Evaluation evaluation, NamedRunnable nextStep) {
        ConfigSnapshot oldState = currentState.getResponse();
        // create new state
        ConfigSnapshot newState = new ConfigSnapshot(appKey, userId, sourceTag, context.getState().getId(), experiments, pastExperiments, GeneralUtils.currentTimeSeconds(), true);

        // decide if we apply new state or keep old state
        boolean newStateIsApplied = userForceApply || shouldReplace(oldState, newState);

        if (newStateIsApplied) {
            // An applied state goes through the providers, then to ApplyMetaDataTask with the
            // container's version.
            dispatchNotify(experiments, new ApplyMetaDataTask(this, experiments.getVersion(), newState, experiments, result, pastExperiments, evaluation, nextStep));
        } else {
            // store the new state without dispatching it
            currentState.setResponse(newState);
            if (nextStep != null) {
                nextStep.run();
            }
        }
    }

    /**
     * Converts each value to JSON and then to a fresh map, giving the request sender plain maps.
     */
    private static Map<String, Map<Object, Object>> encodeStates(Map<String, ExperimentValue> configs) throws JSONException {
        Map<String, Map<Object, Object>> encoded = new HashMap<>();
        for (Map.Entry<String, ExperimentValue> entry : configs.entrySet()) {
            encoded.put(entry.getKey(), new HashMap<Object, Object>(JsonUtil.toMap(entry.getValue().toJsonObject())));
        }
        return encoded;
    }

    /**
     * The inverse of encodeStates, parsing each map back into an ExperimentValue.
     */
    private Map<String, ExperimentValue> decodeStates(Map<String, Map<Object, Object>> configs) throws JSONException {
        Map<String, ExperimentValue> decoded = new HashMap<>();
        for (Map.Entry<String, Map<Object, Object>> entry : configs.entrySet()) {
            try {
                decoded.put(entry.getKey(), (ExperimentValue) Config.parse(JsonUtil.toJsonObject(entry.getValue()), context));
            } catch (ClassCastException ex) {
                // A value that parses to another Config type is rethrown as JSONException, so
                // callers handle a single exception type.
                throw new JSONException(ex.getMessage());
            }
        }
        return decoded;
    }

    /**
     * Takes the same seven values, in the same order, that replaceSnapshot sends, and rebuilds a
     * snapshot from them. If any parse throws, snapshot keeps its old value because the assignment
     * is never reached. Listeners see this change as REPLACE rather than NORMAL.
     */
    private synchronized void restoreSnapshot(Map<Object, Object> definition, Map<String, Map<Object, Object>> values, Map<String, Map<Object, Object>> variables, Map<String, Long> indexes, Set<Long> experiments, Set<String> variableNames, List<Object> enrolledExperiments) {
        try {
            ExperimentConfig old = snapshot;
            snapshot = new ExperimentConfig(ConfigSnapshot.fromJson(JsonUtil.toJsonObject(definition), context), decodeStates(values), decodeStates(variables), indexes, experiments, variableNames, ActiveEnrollment.parseList(JsonUtil.toJsonArray(enrolledExperiments)));
            notifyTransition(old, snapshot, ChangeKind.REPLACE);
        } catch (JSONException ex) {
            ApptimizeLogger.logForcedWarningWithThrowable (LOG_TAG, STRINGS[10], ex);
            context.getErrorReporter().report(ErrorType.CONFIG_PARSING, ex);
        } catch (ConfigException ex) {
            ApptimizeLogger.logForcedWarningWithThrowable (LOG_TAG, STRINGS[11], ex);
            context.getErrorReporter().report(ErrorType.CONFIG_PARSING, ex);
        }
    }

    private synchronized void replaceSnapshot(ConfigSnapshot state, Map<String, ExperimentValue> remoteValues, Map<String, ExperimentValue> localValues, Map<String, Long> indexes, Set<Long> localSamples, Set<String> variables, List<ActiveEnrollment> enrolledExperiments) {
        ExperimentConfig old = snapshot;
        // The snapshot is replaced before getChecksum runs below, so the sent checksum describes
        // the data being sent.
        snapshot = new ExperimentConfig(state, remoteValues, localValues, indexes, localSamples, variables, enrolledExperiments);
        notifyTransition(old, snapshot, ChangeKind.NORMAL);

        try {
            requestSender.send(STRINGS[14], getChecksum(), new Object[]{JsonUtil.toMap(state.toJson()), encodeStates(remoteValues), encodeStates(localValues), indexes, localSamples, variables, JsonUtil.toList(ActiveEnrollment.encodeList(enrolledExperiments))});
        } catch (JSONException ex) {
            ApptimizeLogger.logForcedWarningWithThrowable(LOG_TAG, STRINGS[13], ex);
            context.getErrorReporter().report(ErrorType.CONFIG_PARSING, ex);
        }
    }

    synchronized void publishState(final ExperimentContainer experiments, RefreshResult result, ConfigSnapshot newState, Set<Long> localEnrollments, Evaluation evaluation) {
        // Copied so that adding configs below does not change the list held by the incoming
        // result.
        List<CombinedState> processedConfigs = new ArrayList<>(result.getProcessedConfigs());
        Map<Long, CombinedState> publishedConfigs = result.getPublishedConfigs();

        // Attributes are applied before the evaluation is built, so updatedEvaluation reads the
        // attributes just set, the current time and the container's version.
        attributeStore.apply(experiments.getAttributes(), evaluation);
        Evaluation updatedEvaluation = evaluation.withAttributes(attributeStore.getAll()).withTime(timeProvider.now()).withVersion(experiments.getVersion());

        Map<String, ExperimentValue> remoteValues = new HashMap<>();
        Map<String, ExperimentValue> localValues = new HashMap<>();
        Map<String, Long> indexes = new HashMap<>();
        Map<Long, CombinedState> allowedExperiments = new HashMap<>();
        Set<Long> targetedExperiments = new HashSet<>();
        Set<String> configVariables = new HashSet<>();
        List<ActiveEnrollment> enrolledExperiments = new ArrayList<>();

        ValueTracker enrollments = ValueTracker.create();

        // True when the container's conditions are null or all of them evaluate to true.
        boolean applyAll = allMatch(experiments.getConditions(), updatedEvaluation);

        // The simple pipeline fills localValues only when there are no local enrollments;
        // otherwise localValues stays empty.
        if (localEnrollments.isEmpty()) {
            runSimplePipeline(experiments, localValues, indexes, enrolledExperiments, updatedEvaluation, context);
        }

        // Keys of experiments whose ids are in localEnrollments are skipped.
        Set<String> keys = collectKeys(experiments, localEnrollments, updatedEvaluation);

        // sessionId is passed in the userId position of runFullPipeline.
        runFullPipeline(experiments, publishedConfigs, allowedExperiments, remoteValues, targetedExperiments, indexes, enrolledExperiments, enrollments, localEnrollments, updatedEvaluation, sessionId, sourceTag, context);

        for (Reference enrollingVariable : experiments.getReferences()) {
            // A reference is enrolled when any force condition matches, or when all of its own
            // conditions match and applyAll holds.
            if (anyMatch(enrollingVariable.getForceConditions(), updatedEvaluation) || (allMatch(enrollingVariable.getConditions(), updatedEvaluation) && applyAll)) {
                enrolledExperiments.add(enrollingVariable.getEnrollment());
            }
        }

        // Configs published earlier that the full pipeline did not allow this time are added to
        // the processed list.
        for (Map.Entry<Long, CombinedState> entry : publishedConfigs.entrySet()) {
            Long key = entry.getKey();
            if (!allowedExperiments.containsKey(key)) {
                processedConfigs.add(entry.getValue());
            }
        }

        // update the tallies
        dataStore.updateTallies(enrollments.getTallies());

        // replace snapshot
        replaceSnapshot(newState, remoteValues, localValues, indexes, targetedExperiments, keys, enrolledExperiments);

        notifyRefreshResult(new RefreshResult(allowedExperiments, processedConfigs, -1L));

        ApptimizeLogger.logForcedVerbose(LOG_TAG, STRINGS[7] + keys);
        ApptimizeLogger.logForcedInfo(LOG_TAG, STRINGS[6]);
    }

    /**
     * A null evaluation result counts as no match, and an empty list gives false.
     */
    private static boolean anyMatch(List<Condition> conditions, Evaluation evaluation) {
        for (Condition condition: conditions) {
            Boolean result = condition.evaluate(evaluation);
            if (result != null && result) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null list or an empty list gives true; a null evaluation result counts as a failure.
     */
    private static boolean allMatch(List<Condition> conditions, Evaluation evaluation) {
        if (conditions == null) {
            return true;
        }

        for (Condition condition: conditions) {
            Boolean result = condition.evaluate(evaluation);
            if (result == null || !result) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs visitors collecting personalization keys
     */
    private static Set<String> collectKeys(ExperimentContainer experiments, Set<Long> exclude, Evaluation evaluation) {
        // The collector reads the same filter and resolver instances that the chain visits, so it
        // sees their state for each node.
        KeyCollector visitor = new KeyCollector();
        LongSetFilter idFilter = new LongSetFilter(exclude);
        visitor.idFilter = idFilter;
        StateResolver stateResolver = new StateResolver(evaluation);
        visitor.stateResolver = stateResolver;
        VisitorChain chain = new VisitorChain(visitor);
        chain.addVisitor(idFilter);
        chain.addVisitor(stateResolver);
        experiments.accept(chain);
        return visitor.keys;
    }

    /**
     * Runs a pipeline, filtering experiments, tracking parameters and tallies
     */
    private static void runFullPipeline(ExperimentContainer experiments, Map<Long, CombinedState> publishedConfigs, Map<Long, CombinedState> allowedExperiments, Map<String, ExperimentValue> configs, Set<Long> agentExperiments, Map<String, Long> indexes, List<ActiveEnrollment> enrolledExperiments, ValueTracker enrollments, final Set<Long> locals, final Evaluation evaluation, String userId, String tag, ApptimizeContext context) {
        // Writes into the caller's maps, set and list; publishState reads them after this returns.
        StateCollector stateTracker = new StateCollector(publishedConfigs, allowedExperiments, agentExperiments, configs, indexes, enrolledExperiments, context);
        ClauseVisitor personalizer = new ClauseVisitor(null);
        TallyVisitor virtualTracker = new TallyVisitor(enrollments);

        // Each node reaching the enrollment stage goes first to the personalizer, then to the
        // state collector and the tally visitor.
        PairVisitor filterChain = new PairVisitor(stateTracker, virtualTracker);
        PairVisitor enrollmentVisitor = new PairVisitor(personalizer, filterChain);

        // prepare evaluation pipeline as a chain of visitors
        StateResolver evaluationContextProcessor = new StateResolver(evaluation);
        SampleRangeFilter filter = new SampleRangeFilter();
        BooleanEvaluator evaluator = new BooleanEvaluator();
        LongSetFilter idFilter = new LongSetFilter(locals);
        VariantPassThroughVisitor variantTracker = new VariantPassThroughVisitor();

        // The dispatcher calls its added visitors in the order they are added: resolve state, drop
        // local ids, check sample range, evaluate, then track variants.
        BucketingVisitor parameterDispatcher = new BucketingVisitor(userId, tag, enrollmentVisitor);
        parameterDispatcher.addVisitor(evaluationContextProcessor);
        parameterDispatcher.addVisitor(idFilter);
        parameterDispatcher.addVisitor(filter);
        parameterDispatcher.addVisitor(evaluator);
        parameterDispatcher.addVisitor(variantTracker);

        // link the visitors to each other
        evaluator.rangeFilter = filter;
        evaluator.stateResolver = evaluationContextProcessor;
        evaluator.idFilter = idFilter;
        filter.dispatcher = parameterDispatcher;
        personalizer.stateResolver = evaluationContextProcessor;
        personalizer.idFilter = idFilter;
        personalizer.evaluator = evaluator;
        virtualTracker.evaluator = evaluator;
        stateTracker.tracker = variantTracker;
        stateTracker.evaluator = evaluator;

        experiments.accept(parameterDispatcher);
    }

    /**
     * Runs a pipeline that filters conditions and collects values
     */
    private static void runSimplePipeline(ExperimentContainer experiments, Map<String, ExperimentValue> configs, Map<String, Long> indexes, List<ActiveEnrollment> enrolledExperiments, Evaluation evaluation, ApptimizeContext context) {
        // Writes values, indexes and enrollments straight into the caller's collections.
        ConditionFilter clauses = new ConditionFilter(configs, indexes, enrolledExperiments, context);
        PassThroughVisitor statePropagator = new PassThroughVisitor();
        clauses.propagator = statePropagator;
        StateResolver evaluationContextProcessor2 = new StateResolver(evaluation);
        clauses.stateResolver = evaluationContextProcessor2;
        experiments.accept(new VisitorChain(clauses).addVisitor(evaluationContextProcessor2).addVisitor(statePropagator));
    }

    private static boolean shouldReplace(ConfigSnapshot currentState, ConfigSnapshot newState) {
        // With no current state, the new one always wins.
        if (currentState == null) {
            return true;
        }

        // if new state has a newer version
        if (newState.getRule().getVersion() > currentState.getRule().getVersion()) {
            return true;
        }

        // if current state holds no experiment container
        if (!(currentState.getRule() instanceof ExperimentContainer)) {
            return true;
        }

        // if user ID is not the same
        if (!newState.getUserId().equals(currentState.getUserId())) {
            return true;
        }

        // if anonymous user ID is not the same
        if (!newState.getAnonymousUserId().equals(currentState.getAnonymousUserId())) {
            return true;
        }

        // keep current state
        return false;
    }

    public synchronized void addListener(StateListener listener) {
        listeners.add(listener);
    }

    private synchronized void notifyRefreshResult(RefreshResult result) {
        // Listener work is posted to the worker executor, so it runs after this method returns.
        context.getState().post(BackgroundExecutors.WORKER, new ResultsChangeTask(this, result));
        requestSender.send(STRINGS[12], getChecksum(), new Object[0]);
    }

    synchronized void notifyRefresh() {
        // Only schedules listener work; nothing runs on the caller's thread.
        context.getState().post(BackgroundExecutors.WORKER, new ScheduleListenersTask(this));
    }

    private synchronized void notifyTransition(final ExperimentConfig fromState,
                                                      final ExperimentConfig toState, final ChangeKind kind) {
        // Posts the old and new snapshot with the change kind; either snapshot may be null.
        context.getState().post(BackgroundExecutors.WORKER, new MetaDataChangeTask(this, fromState, toState, kind));

    }

    synchronized final boolean hasPendingState() {
        // An identity comparison: a fetched loader that holds the same data as the default still
        // counts as pending.
        return currentState != defaultState;
    }

    public synchronized ConfigSnapshot getCurrentState() {
        // Returns null when the current loader has no response.
        return currentState.getResponse();
    }

    /**
     * @return IDs of the experiments in the current snapshot
     */
    public synchronized Set<Long> getExperimentIds() {
        // Returns an immutable empty set when there is no snapshot yet.
        return snapshot == null ? Collections.emptySet() : snapshot.getExperimentIds();
    }

    public synchronized ExperimentConfig getSnapshot() {
        return snapshot;
    }

}
