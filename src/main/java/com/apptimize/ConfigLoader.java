/*
 * Reads a stored configuration string, clears it from its document, and builds an ExperimentConfig
 * from the parsed JSON. loadConfig returns null when no entry is stored, when the text is not
 * valid JSON, or when parsing throws. parseConfig builds a ConfigSnapshot from a nested object and
 * continues only when its root rule is an ExperimentContainer. It then gathers a key set, either
 * from a JSON array or from the experiment names, and fills the value and id maps from the trigger
 * definitions. Log text and JSON keys are read from the strings table by index.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
    private static final String TAG = ConfigLoader.class.getSimpleName();
    private static final String[] strings = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", ""};

    static JSONObject loadJson(StorageHandler storageSource) {
        StoredDocument document = storageSource.open();
        String config;
        try {
            config = document.lookup(strings[3]);
            // clear runs only if lookup returns normally, while flush in the finally block runs
            // either way.
            document.clear();
        } finally {
            document.flush();
        }
        if (config == null) {
            return null;
        }
        try {
            return new JSONObject(config);
        } catch (JSONException e) {
            ApptimizeLogger.logWarning(TAG, strings[2]);
            return null;
        }
    }

    /**
     * Returns the optional nested object, or null for null input or when it is absent; the debug
     * line is logged only when it exists.
     */
    public static JSONObject getNestedObject(JSONObject historicalJson) {
        if (historicalJson == null) {
            return null;
        }
        JSONObject nestedDiffs = historicalJson.optJSONObject(strings[12]);
        if (nestedDiffs != null) {
            ApptimizeLogger.logDebug(TAG, strings[11]);
        }
        return nestedDiffs;
    }

    /**
     * Catching Exception means JSONException, ConfigException and any runtime failure during
     * parsing all give null instead of propagating.
     */
    public static ExperimentConfig loadConfig(StorageHandler storageSource, ApptimizeContext config) {
        JSONObject configJson = loadJson(storageSource);
        if (configJson == null) {
            ApptimizeLogger.logDebug(TAG, strings[9]);
            return null;
        }
        ApptimizeLogger.logDebug(TAG, strings[10]);
        try {
            return parseConfig(configJson, config);
        } catch (Exception e) {
            ApptimizeLogger.logWarning(TAG, strings[8]);
            return null;
        }
    }

    private static ExperimentConfig parseConfig(JSONObject configJson, ApptimizeContext config) throws JSONException, ConfigException {
        JSONObject rulesJson = configJson.getJSONObject(strings[7]);
        ConfigSnapshot snapshot = ConfigSnapshot.fromJson(rulesJson, config);
        // A root rule that is not an ExperimentContainer gives null rather than an exception, and
        // loadConfig passes that null on.
        if (!(snapshot.getRule() instanceof ExperimentContainer)) {
            return null;
        }
        Map<String, ExperimentValue> valuesMap = new HashMap();
        Map<String, Long> experimentIdsByName = new HashMap();
        Set<Long> pushCompletedExperimentIds = new HashSet();
        Set<String> keys = parseKeys(configJson, snapshot);
        ArrayList variants = new ArrayList();
        Map variantsMap = VariantFactory.collectByName(snapshot, keys);
        parseTriggers(configJson, valuesMap, experimentIdsByName, pushCompletedExperimentIds);
        return new ExperimentConfig(snapshot, valuesMap, variantsMap, experimentIdsByName, pushCompletedExperimentIds, keys, variants);
    }

    /**
     * Each key in the triggers object must equal the name inside its definition; a mismatch throws
     * JSONException, which makes loadConfig discard the whole config. Each trigger's reference id
     * is added to the completed-id set. A missing triggers object leaves the maps untouched.
     */
    private static void parseTriggers(JSONObject configJson, Map<String, ExperimentValue> valuesMap, Map<String, Long> experimentIdsByName, Set<Long> pushCompletedExperimentIds) throws JSONException {
        int flowState = FlowFlags.state;
        JSONObject triggersJson = configJson.optJSONObject(strings[1]);
        if (triggersJson == null) {
            return;
        }
        Iterator<String> it = triggersJson.keys();
        while (it.hasNext()) {
            String triggerName = it.next();
            TriggerDef trigger = TriggerDef.fromJson(triggersJson.getJSONObject(triggerName));
            if (!triggerName.equals(trigger.name)) {
                throw new JSONException(strings[0]);
            }
            pushCompletedExperimentIds.add(trigger.reference.getId());
            VariantFactory.putByName(trigger, valuesMap, experimentIdsByName);
            if (flowState != 0) {
                break;
            }
        }
    }

    /**
     * Builds the key set from a JSON array when the config has one, otherwise from the root rule's
     * experiment names. Duplicates collapse in the set.
     */
    private static Set<String> parseKeys(JSONObject configJson, ConfigSnapshot snapshot) throws JSONException, ConfigException {
        int flowState = FlowFlags.state;
        Set<String> keys = new HashSet();
        if (configJson.has(strings[6])) {
            JSONArray keysJson = configJson.getJSONArray(strings[5]);
            for (int i = 0; i < keysJson.length(); i++) {
                String key = keysJson.getString(i);
                // A null or empty entry rejects the whole config with ConfigException.
                if (key == null || "".equals(key)) {
                    throw new ConfigException(strings[4]);
                }
                keys.add(key);
                if (flowState != 0) {
                    break;
                }
            }
        } else {
            Rule rootRule = snapshot.getRule();
            // If the root rule is not a container, the result is an empty set.
            if (rootRule instanceof ExperimentContainer) {
                for (Object experiment : ((ExperimentContainer) rootRule).getExperiments()) {
                    keys.add(((Experiment) experiment).getName());
                    if (flowState != 0) {
                        break;
                    }
                }
            }
        }
        return keys;
    }
}
