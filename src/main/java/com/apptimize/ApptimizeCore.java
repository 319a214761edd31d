/*
 * Serves as the main runtime object that links an experiment store, a command router, a platform
 * context, two storage handlers and the startup configuration. Most instance methods pass
 * tracking, attribute, user and listener calls to the ExperimentManager, and the ones that change
 * attributes then call sendKeys on the router if one is present. runTest and invokeTestMethod pick
 * a public no-argument method on a test object, call it by reflection, and fall back to baseline()
 * when that cannot be done. The static helpers check and read a Properties configuration and throw
 * InvalidConfigException on bad input, and initializeComponents starts the storage loaders and
 * clears cached files.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps the references it was built with in final fields and has no setters, so the
 * collaborators stay fixed for its lifetime; only the store and router it was given can change
 * their own state.
 */
public class ApptimizeCore
{
    /**
     * Set once to the simple class name in the static initializer and used as the tag for every
     * log call in this class.
     */
    private static final String logTag;
    /**
     * Public, static and not final, so any code can reassign it after the static initializer has
     * set it.
     */
    public static String lookupKey;
    /**
     * Holds the only property names that validateProperties accepts; any other name makes it
     * throw.
     */
    static final Set<String> validPropertyKeys;
    /**
     * Each of these three unmodifiable maps turns a raw property value into the value that
     * getEnvironment, getDistribution or getServerRegion return through lookupMappedProperty.
     */
    static final Map<String, String> environmentValues;
    static final Map<String, String> platformValues;
    static final Map<String, String> regionValues;
    /**
     * Message and key fragments shared by every method, filled once by index in the static
     * initializer; each method depends on fixed positions in this array, so reordering entries
     * changes what they log and which keys they read.
     */
    private static final String[] strings;

    /**
     * May be null: every attribute-changing method checks it before calling sendKeys, and
     * getEventSink returns it as is.
     */
    private final CommandRouter eventSink;
    private final Context appContext;
    private final String appKey;
    /**
     * The primary and secondary handlers are only used by initialize, which starts the loader of
     * each one through startHandlers.
     */
    private final StorageHandler primaryStorage;
    private final StorageHandler secondaryStorage;
    private final ApptimizeOptions options;
    private final Properties properties;
    private final boolean loggingEnabled;

    /**
     * Receives nearly every instance call; experiment lookups, tracking, attributes, user and
     * session ids and listeners all go through it.
     */
    private final ExperimentManager store;
    private final ApptimizeContext platform;

    /**
     * Stores each argument without checking it and does no other work, so nothing is loaded or
     * started until initialize() is called.
     */
    public ApptimizeCore(ExperimentManager experimentManager, CommandRouter commandRouter, ApptimizeContext apptimizeContext, Context context, String appKey, StorageHandler primaryStorage, StorageHandler secondaryStorage, ApptimizeOptions options, Properties properties, boolean loggingEnabled) {
        final int flag = ApptimizeContext.controlFlag;
        this.store = experimentManager;
        this.eventSink = commandRouter;
        this.platform = apptimizeContext;
        this.appContext = context;
        this.appKey = appKey;
        this.primaryStorage = primaryStorage;
        this.secondaryStorage = secondaryStorage;
        this.options = options;
        this.properties = properties;
        this.loggingEnabled = loggingEnabled;
        // The control flag is read once at entry, and the shared FlowFlags.count changes only when
        // that value is nonzero.
        if (flag != 0) {
            FlowFlags.count++;
        }
    }

    /**
     * Returns a RuntimeException for the caller to handle instead of throwing it, and returns null
     * when the test method ran normally or when baseline() was used as the fallback. Every path
     * that cannot call the chosen method calls testInstance.baseline() instead, so one branch
     * always runs. A RuntimeException thrown by baseline() itself ends up in the outer catch and
     * is returned.
     */
    public static RuntimeException invokeTestMethod(ApptimizeTest testInstance, OverrideValue overrideValue, String testKey, ExperimentManager experimentManager) {
        final int flag = ApptimizeContext.controlFlag;
        // With no override, the method name comes from a fixed table entry, so a plain call always
        // targets the same method on the test class.
        String methodName = ApptimizeCore.strings[40];
        try {
            if (overrideValue != null) {
                methodName = overrideValue.getMethodName();
            }
            Method method;
            try {
                // getMethod finds only public methods with no parameters, inherited ones included;
                // a method that is not public, or that takes arguments, is treated as missing.
                method = testInstance.getClass().getMethod(methodName);
            }
            catch (NoSuchMethodException exception) {
                // On a miss, one other spelling is tried by swapping a substring, and which swap
                // is used depends on which marker the name contains; a name with neither marker
                // gets no second try.
                method = null;
                String alternativeName = null;
                String missingName = methodName;
                if (methodName.contains(ApptimizeCore.strings[43])) {
                    alternativeName = methodName.replace(ApptimizeCore.strings[34], ApptimizeCore.strings[52]);
                }
                else if (methodName.contains(ApptimizeCore.strings[55])) {
                    alternativeName = methodName.replace(ApptimizeCore.strings[49], ApptimizeCore.strings[54]);
                    // In this branch the error message reports the rewritten name, while the first
                    // branch reports the name as it was asked for.
                    missingName = alternativeName;
                }
                if (alternativeName != null) {
                    try {
                        method = testInstance.getClass().getMethod(alternativeName);
                        methodName = alternativeName;
                    }
                    catch (NoSuchMethodException ex) {
                        method = null;
                    }
                }
                // When neither spelling resolves, the error is logged and baseline() runs, and the
                // result is null, as if the test had run.
                if (method == null) {
                    ApptimizeLogger.logForcedError(ApptimizeCore.logTag, ApptimizeCore.strings[47] + missingName + ApptimizeCore.strings[37] + testKey + ApptimizeCore.strings[46]);
                    methodName = ApptimizeCore.strings[59];
                    testInstance.baseline();
                    return null;
                }
            }
            if (overrideValue != null) {
                ApptimizeLogger.logForcedInfo(ApptimizeCore.logTag, ApptimizeCore.strings[33] + testKey + ApptimizeCore.strings[36] + methodName + ApptimizeCore.strings[53]);
            }
            // A test method may declare only RuntimeException subclasses; a declared checked
            // exception, or an Error type, which is not a RuntimeException either, makes the code
            // skip the method and run baseline() instead.
            for (final Class<?> clazz : method.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(clazz)) {
                    ApptimizeLogger.logForcedError(ApptimizeCore.logTag, ApptimizeCore.strings[61] + methodName + ApptimizeCore.strings[41] + testKey + ApptimizeCore.strings[62]);
                    methodName = ApptimizeCore.strings[60];
                    testInstance.baseline();
                    return null;
                }
                // With a nonzero control flag the loop stops after the first declared type, so
                // later declared types are not checked.
                if (flag != 0) {
                    break;
                }
            }
            // An access is recorded only for override runs, and only when a manager was passed;
            // the key is built from the plain testKey here, not the key runTest built for its
            // lookup.
            if (overrideValue != null && experimentManager != null) {
                experimentManager.recordAccess(Config.buildKey(ApptimizeCore.strings[32], null, testKey));
            }
            try {
                // Any exception thrown inside the test method comes back wrapped in
                // InvocationTargetException; an IllegalArgumentException from invoke is a
                // RuntimeException and reaches the outer catch instead.
                method.invoke(testInstance);
                return null;
            }
            catch (IllegalAccessException ex) {
                ApptimizeLogger.logForcedErrorWithThrowable(ApptimizeCore.logTag, ApptimizeCore.strings[50] + methodName + ApptimizeCore.strings[38] + testKey + ApptimizeCore.strings[35], ex);
                methodName = ApptimizeCore.strings[57];
                testInstance.baseline();
                return null;
            }
            catch (InvocationTargetException ex) {
                // An unchecked cause is unwrapped and returned to the caller; baseline() is not
                // run, because the test method has already started.
                if (ex.getCause() instanceof RuntimeException) {
                    ApptimizeLogger.logForcedErrorWithThrowable(ApptimizeCore.logTag, ApptimizeCore.strings[51] + methodName + ApptimizeCore.strings[48] + testKey + ApptimizeCore.strings[31], ex);
                    return (RuntimeException)ex.getCause();
                }
                // A checked exception or an Error from the test method is logged and dropped: the
                // result is null and baseline() does not run.
                ApptimizeLogger.logForcedErrorWithThrowable(ApptimizeCore.logTag, ApptimizeCore.strings[39] + methodName + ApptimizeCore.strings[58] + testKey + ApptimizeCore.strings[42], ex);
                return null;
            }
        }
        catch (RuntimeException cause) {
            ApptimizeLogger.logForcedErrorWithThrowable(ApptimizeCore.logTag, ApptimizeCore.strings[44] + methodName + ApptimizeCore.strings[45] + testKey + ApptimizeCore.strings[56], cause);
            return cause;
        }
    }


    /**
     * Only the lookup below is guarded here; once it succeeds, invokeTestMethod handles every
     * failure and its result is returned unchanged.
     */
    public RuntimeException runTest(final String testName, final ApptimizeTest testInstance) {
        OverrideValue override = null;
        try {
            // The lookup key is built from the test name with a fixed prefix, while
            // invokeTestMethod receives the bare testName for its messages and its own key.
            final String testKey = Config.buildKey(ApptimizeCore.strings[63], null, testName);
            final ExperimentValue experimentValue = this.store.getExperimentValue(testKey);
            // A missing value still goes on to invokeTestMethod with no override, so the default
            // method name is tried rather than baseline().
            if (experimentValue == null) {
                ApptimizeLogger.logForcedDebug(ApptimizeCore.logTag, ApptimizeCore.strings[67] + testName + ApptimizeCore.strings[68]);
                if (ApptimizeContext.controlFlag != 0) {
                    ApptimizeLogger.logForcedInfo(ApptimizeCore.logTag, ApptimizeCore.strings[65] + testName + ApptimizeCore.strings[66]);
                }
            }
            else if (experimentValue instanceof OverrideValue) {
                override = (OverrideValue)experimentValue;
            }
            else {
                ApptimizeLogger.logForcedInfo(ApptimizeCore.logTag, ApptimizeCore.strings[65] + testName + ApptimizeCore.strings[66]);
            }
        }
        catch (Exception ex) {
            ApptimizeLogger.logWarningWithThrowable(ApptimizeCore.logTag, ApptimizeCore.strings[64], ex);
            try {
                testInstance.baseline();
                return null;
            }
            catch (RuntimeException failure) {
                return failure;
            }
        }
        // override stays null unless the lookup returned an OverrideValue.
        return invokeTestMethod(testInstance, override, testName, this.store);
    }

    public ExperimentManager getStore() { return this.store; }

    public CommandRouter getEventSink() { return this.eventSink; }

    public ProcessSettings getSettings() { return this.platform.getSettings(); }

    public void recordEvent(final String eventName) { this.store.track(eventName); }

    public void setNumericAttribute(final String keyName, final double newNumericValue) { this.store.trackRealtimeMetric(keyName, newNumericValue); }

    public void addNumericAttribute(final String keyName, final double amountToAdd) { this.store.trackNumericMetric(keyName, amountToAdd); }

    public void trackEventWithProperties(final String eventName, final EventPayload payload, final Map<String, Object> propertiesMap) {
        // The properties map is copied into a new HashMap, so later changes by the caller do not
        // reach the store; a null map makes the HashMap constructor throw NullPointerException.
        this.store.trackEvent(eventName, payload, new HashMap<String, Object>(propertiesMap));
    }

    /**
     * Falls back to the variable's own default whenever the stored value is missing or does not
     * match, and only a value that passes every check is recorded as accessed. Example: a variable
     * whose type differs from the stored value's type gets its default, triggers one
     * VARIABLE_MISMATCH report, and records no access.
     */
    public <T> T getVariableValue(final ApptimizeVar<T> apptimizeVar) {
        final Object localValue = ApptimizeVar.getDefaultValue(apptimizeVar);
        final String keyName = ApptimizeVar.getName(apptimizeVar);
        // The lookup uses the variable's name directly, not a key built with Config.buildKey as
        // the test lookups do.
        final ExperimentValue experimentValue = this.store.getExperimentValue(keyName);
        if (experimentValue == null) {
            ApptimizeLogger.logForcedDebug(ApptimizeCore.logTag, ApptimizeCore.strings[16] + Config.describeKey(keyName) + ApptimizeCore.strings[17]);
            return (T)localValue;
        }
        // This type match is what the unchecked cast to T at the end relies on; if the types did
        // not match, the cast failure would only show up where the caller uses the result.
        if (!experimentValue.getType().equals(ApptimizeVar.getType(apptimizeVar))) {
            ApptimizeLogger.logForcedError(ApptimizeCore.logTag, ApptimizeCore.strings[19] + Config.describeKey(keyName) + ApptimizeCore.strings[12] + experimentValue.getType() + ApptimizeCore.strings[18]);
            this.platform.getErrorReporter().report(ErrorType.VARIABLE_MISMATCH);
            return (T)localValue;
        }
        final String expectedStringValue = ApptimizeVar.getStringValue(apptimizeVar);
        // A variable that carries an expected string value needs a StringValue holding exactly
        // that string; a different value type or a different string both lead to the default and a
        // mismatch report.
        if (expectedStringValue != null) {
            if (!(experimentValue instanceof StringValue)) {
                ApptimizeLogger.logForcedError(ApptimizeCore.logTag, ApptimizeCore.strings[15] + Config.describeKey(keyName) + ApptimizeCore.strings[11]);
                this.platform.getErrorReporter().report(ErrorType.VARIABLE_MISMATCH);
                return (T)localValue;
            }
            final String stringValue = ((StringValue)experimentValue).getStringValue();
            if (!expectedStringValue.equals(stringValue)) {
                ApptimizeLogger.logForcedError(ApptimizeCore.logTag, ApptimizeCore.strings[9] + Config.describeKey(keyName) + ApptimizeCore.strings[8] + stringValue + ApptimizeCore.strings[10]);
                this.platform.getErrorReporter().report(ErrorType.VARIABLE_MISMATCH);
                return (T)localValue;
            }
        }
        // The access is recorded before the value is chosen, so it is counted even when
        // isDefault() leads to the local default below.
        this.store.recordAccess(keyName);
        Object t;
        // A value marked as default gives back the variable's own default, unless the control flag
        // is nonzero, in which case the stored value is used anyway.
        if (experimentValue.isDefault()) {
            t = localValue;
            if (ApptimizeContext.controlFlag != 0) {
                t = experimentValue.getValue();
            }
        }
        else {
            t = experimentValue.getValue();
        }
        // Appending "" turns the value into text for the log, and a null value prints as "null".
        ApptimizeLogger.logForcedInfo(ApptimizeCore.logTag, ApptimizeCore.strings[14] + Config.describeKey(keyName) + ApptimizeCore.strings[13] + t + "");
        return (T)t;
    }

    /**
     * The store is updated before sendKeys, so the router is invoked only after the change has
     * been applied; with no router the change is only stored. storeAttribute, storeAttributes and
     * clearAttributes follow the same order.
     */
    public void submitProperties(final Map<String, Object> properties) {
        this.store.setAttributes(properties);
        final CommandRouter eventSink = this.getEventSink();
        if (eventSink != null) {
            eventSink.sendKeys();
        }
    }

    public void storeAttribute(final AttributeScope attributeScope, final String key, final Object value) {
        this.store.putSetting(attributeScope, key, value);
        final CommandRouter eventSink = this.getEventSink();
        if (eventSink != null) {
            eventSink.sendKeys();
        }
    }

    public void storeAttributes(final AttributeScope attributeScope, final Map<String, Object> map) {
        this.store.updateSettings(attributeScope, map);
        final CommandRouter eventSink = this.getEventSink();
        if (eventSink != null) {
            eventSink.sendKeys();
        }
    }

    /**
     * Removes everything stored under the given scope in one call and then notifies the router, as
     * the other attribute-changing methods do.
     */
    public void clearAttributes(final AttributeScope attributeScope) {
        this.store.removeSetting(attributeScope);
        final CommandRouter eventSink = this.getEventSink();
        if (eventSink != null) {
            eventSink.sendKeys();
        }
    }

    public Map<String, Object> getAttributes(final AttributeScope attributeScope) {
        return this.store.getSettingsFor(attributeScope);
    }

    /**
     * Reads from AttributeScope.DEFAULT only; other scopes need readAttribute.
     */
    public Object getAttribute(final String key) {
        return this.readAttribute(AttributeScope.DEFAULT, key);
    }

    public Object readAttribute(final AttributeScope attributeScope, final String key) {
        return this.store.getSetting(attributeScope, key);
    }

    public Map<String, ApptimizeTestInfo> getTestInfo() {
        return this.store.getTestInfos();
    }

    public Map<Long, Map<String, Object>> getEnrollmentDetails() {
        return this.store.getEnrollmentDetails();
    }

    /**
     * A null id is passed on unchanged both to persistent storage and to the store; only the log
     * line replaces it with a fixed placeholder text.
     */
    public void setUserIdentifier(final String userId) {
        DebugLogger.log(ApptimizeCore.strings[20] + ((userId == null) ? ApptimizeCore.strings[21] : userId));
        // The id is written through AppEnvironment with the application context before the
        // in-memory store is updated.
        AppEnvironment.storeUserId(this.appContext, userId);
        this.store.setUserId(userId);
    }

    public String getUserId() { return this.store.getUserId(); }

    public String getSessionId() { return this.store.getSessionId(); }

    public void addExperimentRunListener(final Apptimize.OnExperimentRunListener onExperimentRunListener) {
        this.store.setExperimentRunListener(onExperimentRunListener);
    }

    public void addTestRunListener(final Apptimize.OnTestRunListener onTestRunListener) {
        this.store.setTestRunListener(onTestRunListener);
    }

    public void addEnrollmentListener(final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener) {
        this.store.setEnrollmentListener(onTestEnrollmentChangedListener);
    }

    public void removeExperimentsProcessedListener(final Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.store.removeExperimentsProcessedListener(onExperimentsProcessedListener);
    }

    public void addExperimentsProcessedListener(final Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.store.addExperimentsProcessedListener(onExperimentsProcessedListener);
    }

    /**
     * Changes its argument in place: each accepted value is replaced by its trimmed form. The
     * first unknown name, or a name whose value is not a String, throws InvalidConfigException
     * with that name, and entries already trimmed stay trimmed.
     */
    public static void validateProperties(final Properties properties) {
        final int flag = ApptimizeContext.controlFlag;
        // propertyNames includes names from the default table, and it throws ClassCastException if
        // any key is not a String.
        final Enumeration<?> propertyNames = properties.propertyNames();
        while (propertyNames.hasMoreElements()) {
            final String key = (String)propertyNames.nextElement();
            final String property = properties.getProperty(key);
            // getProperty returns null when the stored value is not a String, so such an entry is
            // rejected here even if its name is allowed.
            if (property == null || !ApptimizeCore.validPropertyKeys.contains(key)) {
                throw new InvalidConfigException(ApptimizeCore.strings[1] + key);
            }
            properties.setProperty(key, property.trim());
            // With a nonzero control flag only the first name is checked and trimmed.
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * When the first key is present, the raw value read for the second key is returned without
     * mapping; otherwise the value is mapped through environmentValues. getDistribution and
     * getServerRegion follow the same pattern with their own keys and maps.
     */
    public static String getEnvironment(final Properties properties) {
        if (properties.containsKey(ApptimizeCore.strings[26])) {
            return properties.getProperty(ApptimizeCore.strings[25]);
        }
        return lookupMappedProperty(properties, ApptimizeCore.strings[27], ApptimizeCore.environmentValues);
    }

    public static String getDistribution(final Properties properties) {
        if (properties.containsKey(ApptimizeCore.strings[28])) {
            return properties.getProperty(ApptimizeCore.strings[30]);
        }
        return lookupMappedProperty(properties, ApptimizeCore.strings[29], ApptimizeCore.platformValues);
    }

    public static String getServerRegion(final Properties properties) {
        if (properties.containsKey(ApptimizeCore.strings[72])) {
            return properties.getProperty(ApptimizeCore.strings[73]);
        }
        return lookupMappedProperty(properties, ApptimizeCore.strings[71], ApptimizeCore.regionValues);
    }

    /**
     * Returns null when the key is absent, the mapped value when the raw value is a key of the
     * map, and throws InvalidConfigException otherwise. Example: a map with two entries accepts
     * only those two raw values; a third value, even one that differs only in case, throws with
     * both the key and the value in the message.
     */
    private static String lookupMappedProperty(final Properties properties, final String key, final Map<String, String> map) {
        // containsKey checks only the table itself, while getProperty would also look in the
        // defaults, so a key that exists only in the defaults is treated as absent here.
        if (properties.containsKey(key)) {
            final String property = properties.getProperty(key);
            if (!map.containsKey(property)) {
                throw new InvalidConfigException(ApptimizeCore.strings[23] + key + ApptimizeCore.strings[22] + property);
            }
            return map.get(property);
        }
        else {
            return null;
        }
    }

    /**
     * Returns null when no distribution is configured, even if an interval is given. Values below
     * 3000 are raised to 3000 with a warning: "500" and "-1" give 3000, and "5000" gives 5000.
     * Text that is not a whole number, such as "5s", or one too large for a long, throws
     * InvalidConfigException. getSyncIntervalMillis below follows the same rules with its own key
     * and messages.
     */
    public static Long getRefreshIntervalMillis(final Properties properties) {
        // getDistribution can itself throw InvalidConfigException when the distribution value is
        // not in platformValues, so a bad distribution also makes this method fail.
        if (getDistribution(properties) == null) {
            return null;
        }
        final String property = properties.getProperty(ApptimizeCore.strings[6]);
        if (property != null) {
            Long n = null;
            try {
                n = Long.parseLong(property);
                if (n == null) {
                    return null;
                }
                if (n < 3000L) {
                    n = 3000L;
                    ApptimizeLogger.logWarning(ApptimizeCore.logTag, ApptimizeCore.strings[7]);
                    return n;
                }
                return n;
            }
            catch (NumberFormatException ex) {
                throw new InvalidConfigException(ApptimizeCore.strings[5]);
            }
        }
        return null;
    }

    public static Long getSyncIntervalMillis(final Properties properties) {
        if (getDistribution(properties) == null) {
            return null;
        }
        final String property = properties.getProperty(ApptimizeCore.strings[4]);
        if (property != null) {
            Long n = null;
            try {
                n = Long.parseLong(property);
                if (n == null) {
                    return null;
                }
                if (n < 3000L) {
                    n = 3000L;
                    ApptimizeLogger.logWarning(ApptimizeCore.logTag, ApptimizeCore.strings[2]);
                    return n;
                }
                return n;
            }
            catch (NumberFormatException ex) {
                throw new InvalidConfigException(ApptimizeCore.strings[3]);
            }
        }
        return null;
    }

    /**
     * Returns three states: null when the key is absent, true only for "true" in any letter case,
     * and false for any other text, such as "yes" or "1".
     */
    public static Boolean parseOptionalBoolean(final Properties properties) {
        final String property = properties.getProperty(ApptimizeCore.strings[24]);
        if (property != null) {
            return Boolean.valueOf(property);
        }
        return null;
    }

    public static String getPropertyString(final Properties properties) { return properties.getProperty(ApptimizeCore.strings[69]); }

    /**
     * An absent setting gives EventBinding.DEFAULT; text that is not a valid JSON object throws
     * InvalidConfigException, whose message holds the key and the raw text.
     */
    public static EventBinding readSettings(final Properties properties) {
        final String settings = getPropertyString(properties);
        if (settings == null) {
            return EventBinding.DEFAULT;
        }
        try {
            return EventBinding.fromJson(new JSONObject(settings));
        }
        catch (JSONException ex) {
            throw new InvalidConfigException(ApptimizeCore.strings[69] + settings);
        }
    }

    /**
     * The flag is off unless it is set explicitly, and only "true" in any letter case turns it on;
     * isSecondaryEnabled follows the same rule for its own key.
     */
    public static boolean isEnabledInProperties(final Properties properties) {
        final String property = properties.getProperty(ApptimizeCore.strings[0]);
        if (property != null) {
            return Boolean.valueOf(property);
        }
        return false;
    }

    public static boolean isSecondaryEnabled(final Properties properties) {
        final String property = properties.getProperty(ApptimizeCore.strings[70]);
        if (property != null) {
            return Boolean.valueOf(property);
        }
        return false;
    }

    public void initialize() {
        initializeComponents(this.primaryStorage, this.secondaryStorage, this.appContext, this.platform);
    }

    /**
     * The steps run in order: start both storage loaders, set up the shared PreferenceStore with
     * the context, handle stale session files, then delete the image cache directory. This runs on
     * every initialize, so cached images never survive it.
     */
    public static void initializeComponents(final StorageHandler primaryStorage, final StorageHandler secondaryStorage, final Context context, final ApptimizeContext apptimizeContext) {
        startHandlers(primaryStorage, secondaryStorage);
        PreferenceStore.getInstance().initialize(context);
        SessionCache.processStaleFiles(context, apptimizeContext);
        GeneralUtils.deleteRecursively(ImageLoader.getCacheDir(context));
    }

    public static void startHandlers(final StorageHandler primaryStorage, final StorageHandler secondaryStorage) {
        // allowThreadDiskWrites lets this thread write to disk, and read too, without a StrictMode
        // violation, and it returns the previous policy; the finally block puts that policy back
        // even if a loader fails to start.
        final StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            primaryStorage.getLoader().start();
            secondaryStorage.getLoader().start();
        }
        finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    /**
     * Shuts down the router before the store; unlike the attribute methods, it does not check the
     * router for null.
     */
    public void reset() {
        this.eventSink.shutDown();
        this.store.shutdown();
    }

    public Context getContext() { return this.appContext; }

    public String getAppKey() { return this.appKey; }

    public ApptimizeOptions getOptions() { return this.options; }

    public Properties getProperties() { return this.properties; }

    public boolean isLoggingEnabled() { return this.loggingEnabled; }

    /**
     * Builds an override from the given test name and method name, so invokeTestMethod tries that
     * method name, logs the override, and records an access for the test in this core's store.
     */
    public RuntimeException runNamedTest(final ApptimizeTest apptimizeTest, final String testName, final String methodName) { return invokeTestMethod(apptimizeTest, new OverrideValue(testName, methodName, false, null, null), testName, this.store); }

    // First step of decoding an obfuscated literal: masks the only character of a one-character string.
    private static char[] prepareChars(final String text) {
        // An empty input returns at once, and an input of two or more characters is returned
        // unchanged by the loop; only one that is exactly one character long gets past it.
        final char[] chars = text.toCharArray();
        if (chars.length == 0) return chars;
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x37;
        return chars;
    }

    // Decodes an obfuscated literal with a repeating five-character XOR key.
    private static String decode(final char[] chars) {
        // Each character is XORed with a key picked by its position modulo 5, so the five keys
        // repeat along the array; for example, position 7 uses the case for 7 % 5 = 2. The array
        // is changed in place.
        if (chars.length == 0) return "";
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        } while (index < chars.length);
        // intern() returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

    static {
        // Fills every table entry before logTag and the lookup sets are built, and all of it runs
        // before any static method in this class can run, so no method sees an unset entry.
        strings = new String[74];
        strings[0] = decode(prepareChars(""));
        strings[1] = decode(prepareChars(""));
        strings[2] = decode(prepareChars(""));
        strings[3] = decode(prepareChars(""));
        strings[4] = decode(prepareChars(""));
        strings[5] = decode(prepareChars(""));
        strings[6] = decode(prepareChars(""));
        strings[7] = decode(prepareChars(""));
        strings[8] = decode(prepareChars(""));
        strings[9] = decode(prepareChars(""));
        strings[10] = decode(prepareChars(""));
        strings[11] = decode(prepareChars(""));
        strings[12] = decode(prepareChars(""));
        strings[13] = decode(prepareChars(""));
        strings[14] = decode(prepareChars(""));
        strings[15] = decode(prepareChars(""));
        strings[16] = decode(prepareChars(""));
        strings[17] = decode(prepareChars(""));
        strings[18] = decode(prepareChars(""));
        strings[19] = decode(prepareChars(""));
        strings[20] = decode(prepareChars(""));
        strings[21] = decode(prepareChars(""));
        strings[22] = decode(prepareChars(""));
        strings[23] = decode(prepareChars(""));
        strings[24] = decode(prepareChars(""));
        strings[25] = decode(prepareChars(""));
        strings[26] = decode(prepareChars(""));
        strings[27] = decode(prepareChars(""));
        strings[28] = decode(prepareChars(""));
        strings[29] = decode(prepareChars(""));
        strings[30] = decode(prepareChars(""));
        strings[31] = decode(prepareChars(""));
        strings[32] = decode(prepareChars(""));
        strings[33] = decode(prepareChars(""));
        strings[34] = decode(prepareChars(""));
        strings[35] = decode(prepareChars(""));
        strings[36] = decode(prepareChars(""));
        strings[37] = decode(prepareChars(""));
        strings[38] = decode(prepareChars(""));
        strings[39] = decode(prepareChars(""));
        strings[40] = decode(prepareChars(""));
        strings[41] = decode(prepareChars(""));
        strings[42] = decode(prepareChars(""));
        strings[43] = decode(prepareChars(""));
        strings[44] = decode(prepareChars(""));
        strings[45] = decode(prepareChars(""));
        strings[46] = decode(prepareChars(""));
        strings[47] = decode(prepareChars(""));
        strings[48] = decode(prepareChars(""));
        strings[49] = decode(prepareChars(""));
        strings[50] = decode(prepareChars(""));
        strings[51] = decode(prepareChars(""));
        strings[52] = decode(prepareChars(""));
        strings[53] = decode(prepareChars(""));
        strings[54] = decode(prepareChars(""));
        strings[55] = decode(prepareChars(""));
        strings[56] = decode(prepareChars(""));
        strings[57] = decode(prepareChars(""));
        strings[58] = decode(prepareChars(""));
        strings[59] = decode(prepareChars(""));
        strings[60] = decode(prepareChars(""));
        strings[61] = decode(prepareChars(""));
        strings[62] = decode(prepareChars(""));
        strings[63] = decode(prepareChars(""));
        strings[64] = decode(prepareChars(""));
        strings[65] = decode(prepareChars(""));
        strings[66] = decode(prepareChars(""));
        strings[67] = decode(prepareChars(""));
        strings[68] = decode(prepareChars(""));
        strings[69] = decode(prepareChars(""));
        strings[70] = decode(prepareChars(""));
        strings[71] = decode(prepareChars(""));
        strings[72] = decode(prepareChars(""));
        strings[73] = decode(prepareChars(""));
        logTag = ApptimizeCore.class.getSimpleName();
        lookupKey = decode(prepareChars(""));
        // The name set and the three maps are each built in a local collection and then exposed
        // only through unmodifiable wrappers, so the static fields cannot be used to change them.
        final HashSet<String> set = new HashSet<String>();
        set.add(decode(prepareChars("")));
        set.add(decode(prepareChars("")));
        set.add(decode(prepareChars("")));
        set.add(decode(prepareChars("")));
        set.add(decode(prepareChars("")));
        set.add(decode(prepareChars("")));
        set.add(decode(prepareChars("")));
        set.add(decode(prepareChars("")));
        set.add(decode(prepareChars("")));
        set.add(decode(prepareChars("")));
        validPropertyKeys = Collections.unmodifiableSet(set);
        // Each of the three maps gets two entries; lookupMappedProperty accepts only those raw
        // values for its key and rejects every other value.
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(decode(prepareChars("")), decode(prepareChars("")));
        hashMap.put(decode(prepareChars("")), decode(prepareChars("")));
        environmentValues = Collections.unmodifiableMap(hashMap);
        final HashMap<String, String> hashMap2 = new HashMap<String, String>();
        hashMap2.put(decode(prepareChars("")), decode(prepareChars("")));
        hashMap2.put(decode(prepareChars("")), decode(prepareChars("")));
        platformValues = Collections.unmodifiableMap(hashMap2);
        final HashMap<String, String> hashMap3 = new HashMap<String, String>();
        hashMap3.put(decode(prepareChars("")), decode(prepareChars("")));
        hashMap3.put(decode(prepareChars("")), decode(prepareChars("")));
        regionValues = Collections.unmodifiableMap(hashMap3);
    }
}
