/*
 * A test variant rule: a config set that also carries the test id, names, variant key, start time,
 * cycle and bucket. fromJson and toJson map the same keys both ways; the test id and start time
 * may be JSON null, and the names may be absent. The variant id also serves as its version.
 * getSerialized turns the any-conditions that match into a JSON array, and getPayload does the
 * same for the all-conditions that do not match.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TestVariant extends ConfigSet implements JsonProvider {
    private static final String ID_KEY = "";
    private static final String TEST_ID_KEY = "";
    private static final String TEST_NAME_KEY = "";
    private static final String VARIANT_NAME_KEY = "";
    private static final String VARIANT_KEY_KEY = "";
    private static final String CONFIGS_KEY = "";
    private static final String START_TIME_KEY = "";
    private static final String CYCLE_KEY = "";
    private static final String BUCKET_KEY = "";

    /**
     * Nullable: a JSON null test id stays null and is written back as JSON null.
     */
    private final Long testId;
    private final String testName;
    private final String variantName;
    private final String variantKey;
    private final Long startTime;
    private final int cycle;
    private final int bucket;

    public TestVariant(ForceConditions forceSpec, RequiredConditions conditions, long id, Long testId, String testName, String variantName, String variantKey, List<Config> configs, Long startTime, int cycle, int bucket) {
        super(forceSpec, conditions, id, configs);
        this.testId = testId;
        this.testName = testName;
        this.variantName = variantName;
        this.variantKey = variantKey;
        this.startTime = startTime;
        this.cycle = cycle;
        this.bucket = bucket;
    }

    static TestVariant fromJson(JSONObject json, ApptimizeContext context) throws JSONException {
        // isNull is true both for a missing key and for an explicit null, so either gives null
        // here.
        Long testId = json.isNull(TEST_ID_KEY) ? null : json.getLong(TEST_ID_KEY);
        Long startTime = json.isNull(START_TIME_KEY) ? null : json.getLong(START_TIME_KEY);
        // Id, configs, cycle and bucket are required; getLong, getJSONArray and getInt throw
        // JSONException when they are missing.
        return new TestVariant(ForceConditions.fromJson(json, context), RequiredConditions.fromJson(json, context), json.getLong(ID_KEY), testId,
                json.optString(TEST_NAME_KEY, null), json.optString(VARIANT_NAME_KEY, null), json.optString(VARIANT_KEY_KEY, null),
                Config.parseList(json.getJSONArray(CONFIGS_KEY), context), startTime, json.getInt(CYCLE_KEY), json.getInt(BUCKET_KEY));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        forceSpec.writeTo(json);
        conditions.writeTo(json);
        json.put(ID_KEY, id);
        // JSONObject.NULL is written explicitly because putting a Java null removes the key;
        // fromJson treats both the same way.
        json.put(TEST_ID_KEY, testId == null ? JSONObject.NULL : testId);
        // A null name makes put drop the key, which matches the null default of optString on read.
        json.put(TEST_NAME_KEY, testName);
        json.put(VARIANT_NAME_KEY, variantName);
        json.put(VARIANT_KEY_KEY, variantKey);
        json.put(CONFIGS_KEY, Config.toJsonArray(configs));
        json.put(START_TIME_KEY, startTime == null ? JSONObject.NULL : startTime);
        json.put(CYCLE_KEY, cycle);
        json.put(BUCKET_KEY, bucket);
        return json;
    }

    public long getVariantId() {
        return id;
    }

    @Override
    public Long getVersion() {
        return id;
    }

    @Override
    public JSONArray getSerialized(Evaluation context) {
        // Keeps only the any-conditions that match the evaluation.
        return toJsonArray(Condition.selectMatching(getAnyConditions(), context), context);
    }

    @Override
    public JSONArray getPayload(Evaluation context) {
        // Keeps only the all-conditions that do not match the evaluation.
        return toJsonArray(Condition.selectNotMatching(getAllConditions(), context), context);
    }

    private static JSONArray toJsonArray(Set<Condition> conditions, Evaluation context) {
        try {
            return Condition.toJsonArray(conditions, context);
        } catch (JSONException e) {
            // A serialization failure is logged and yields an empty array instead of null.
            ApptimizeLogger.logWarningWithThrowable(StateSyncManager.LOG_TAG, e.getMessage(), e);
            return new JSONArray();
        }
    }

    public Long getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public String getVariantName() {
        return variantName;
    }

    public String getVariantKey() {
        return variantKey;
    }

    public List<Config> getConfigs() {
        return configs;
    }

    public Long getStartTime() {
        return startTime;
    }

    public int getCycle() {
        return cycle;
    }

    public int getBucket() {
        return bucket;
    }

    @Override
    public boolean accept(SelectorVisitor visitor) {
        // Double dispatch selects the visitor's TestVariant overload.
        return visitor.visit(this);
    }
}
