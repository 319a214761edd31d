/*
 * Snapshot of a fetched config, held in final fields. It contains the app key, the user id and the
 * anonymous id, the source and build tags, the experiment container, the excluded ids, a time in
 * seconds, an applied flag and optional device state. fromJson reads every field and parses the
 * container, and toJson writes them back, writing the container through getKeys. The with methods
 * return copies with one field replaced and leave this instance unchanged.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConfigSnapshot {
    private static final String APP_KEY = "";
    private static final String USER_ID_KEY = "";
    private static final String SOURCE_TAG_KEY = "";
    private static final String ANONYMOUS_ID_KEY = "";
    private static final String RULE_KEY = "";
    private static final String EXCLUDED_KEY = "";
    private static final String TIME_KEY = "";
    private static final String APPLIED_KEY = "";
    private static final String BUILD_TAG_KEY = "";
    private static final String DEVICE_STATE_KEY = "";

    private final String appKey;
    private final String userId;
    private final String sourceTag;
    private final String anonymousUserId;
    private final ExperimentContainer rule;
    private final Set<Long> excludedIds;
    private final double timeSec;
    private final boolean applied;
    private final String buildTag;
    private final JSONObject deviceState;

    public ConfigSnapshot(String appKey, String userId, String sourceTag, String anonymousUserId, ExperimentContainer rule, Set<Long> excludedIds, double timeSec, boolean applied) {
        // The public constructor takes the build tag from GeneralUtils.getStringResource and
        // starts with no device state.
        this(appKey, userId, sourceTag, anonymousUserId, rule, excludedIds, timeSec, applied, GeneralUtils.getStringResource(), null);
    }

    private ConfigSnapshot(String appKey, String userId, String sourceTag, String anonymousUserId, ExperimentContainer rule, Set<Long> excludedIds, double timeSec, boolean applied, String buildTag, JSONObject deviceState) {
        this.appKey = appKey;
        this.userId = userId;
        this.sourceTag = sourceTag;
        this.anonymousUserId = anonymousUserId;
        this.rule = rule;
        // Copies the ids into an unmodifiable set, so the caller's set can change later without
        // affecting the snapshot. A null set throws.
        this.excludedIds = Collections.unmodifiableSet(new HashSet<>(excludedIds));
        this.timeSec = timeSec;
        this.applied = applied;
        this.buildTag = buildTag;
        this.deviceState = deviceState;
    }

    public static ConfigSnapshot fromJson(JSONObject json, ApptimizeContext context) throws JSONException, ConfigException {
        // Excluded ids are required: getJSONArray throws if the array is missing, and getLong
        // throws on a non-numeric entry.
        Set<Long> excludedIds = new HashSet<>();
        JSONArray excluded = json.getJSONArray(EXCLUDED_KEY);
        for (int i = 0; i < excluded.length(); i++) {
            excludedIds.add(excluded.getLong(i));
        }
        // App key, user id, anonymous id, time and applied flag are required. The source tag,
        // build tag and device state become null when absent.
        return new ConfigSnapshot(json.getString(APP_KEY), json.getString(USER_ID_KEY), json.optString(SOURCE_TAG_KEY, null), json.getString(ANONYMOUS_ID_KEY),
                ExperimentContainer.fromJson(json.getJSONObject(RULE_KEY), context), excludedIds, json.getDouble(TIME_KEY), json.getBoolean(APPLIED_KEY),
                json.optString(BUILD_TAG_KEY, null), json.optJSONObject(DEVICE_STATE_KEY));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(APP_KEY, appKey);
        json.put(USER_ID_KEY, userId);
        // A null source tag, build tag or device state leaves its key out, since put with null
        // removes the key. fromJson then reads it back as null.
        json.put(SOURCE_TAG_KEY, sourceTag);
        json.put(ANONYMOUS_ID_KEY, anonymousUserId);
        json.put(RULE_KEY, rule.getKeys());
        // The array follows the set's iteration order, so the order of ids may differ between
        // runs.
        json.put(EXCLUDED_KEY, new JSONArray(excludedIds));
        json.put(TIME_KEY, timeSec);
        json.put(APPLIED_KEY, applied);
        json.put(BUILD_TAG_KEY, buildTag);
        json.put(DEVICE_STATE_KEY, deviceState);
        return json;
    }

    public ConfigSnapshot withExcludedIds(Set<Long> ids) {
        // The ids pass through the private constructor, which copies them.
        return new ConfigSnapshot(appKey, userId, sourceTag, anonymousUserId, rule, ids, timeSec, applied, buildTag, deviceState);
    }

    public ConfigSnapshot withDeviceState(Map<String, Object> state) {
        // Device state becomes a new JSONObject built from the map, while every other field is
        // shared with this snapshot.
        return new ConfigSnapshot(appKey, userId, sourceTag, anonymousUserId, rule, excludedIds, timeSec, applied, buildTag, new JSONObject(state));
    }

    public Rule getRule() {
        return rule;
    }

    public String getUserId() {
        return userId;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public String getAnonymousUserId() {
        return anonymousUserId;
    }

    public String getBuildTag() {
        return buildTag;
    }

    public Set<Long> getExcludedIds() {
        return excludedIds;
    }

    public Long getVersion() {
        // Cast to long and boxed, so callers always get a Long.
        return (long) rule.getVersion();
    }
}
