/*
 * Parses a configuration JSON object into the root of a tree of rule nodes. fromJson reads a
 * version, a list of upload target strings, named lists of attribute conditions, and five lists of
 * child objects, each built by parseList with the matching type's fromJson. The collections built
 * here are wrapped unmodifiable, and the source JSON is kept so getKeys can return an independent
 * copy. As a rule node, the root's children are its defaults followed by its sampling rules.
 * getTests walks that tree depth-first to gather every TestVariant, and getTest searches that
 * result by variant id.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ExperimentContainer implements Rule, RuleNode {
    private static final String VERSION_KEY = "";
    private static final String UPLOAD_TARGETS_KEY = "";
    private static final String ATTRIBUTES_KEY = "";
    private static final String RULES_KEY = "";
    private static final String DEFAULTS_KEY = "";
    private static final String EXPERIMENTS_KEY = "";
    private static final String BUCKETS_KEY = "";
    private static final String REFERENCES_KEY = "";

    private final JSONObject keys;
    private final int version;
    private final List<String> uploadTargets;
    private final RequiredConditions conditions;
    private final Map<String, List<Condition>> attributes;
    private final List<SamplingRule> rules;
    private final List<ConfigSet> defaults;
    private final List<Experiment> experiments;
    private final List<Bucket> buckets;
    private final List<Reference> references;

    private ExperimentContainer(JSONObject keys, int version, List<String> uploadTargets, RequiredConditions conditions, Map<String, List<Condition>> attributes, List<SamplingRule> rules, List<ConfigSet> defaults, List<Experiment> experiments, List<Bucket> buckets, List<Reference> references) {
        this.keys = keys;
        this.version = version;
        this.uploadTargets = uploadTargets;
        this.conditions = conditions;
        this.attributes = attributes;
        this.rules = rules;
        this.defaults = defaults;
        this.experiments = experiments;
        this.buckets = buckets;
        this.references = references;
    }

    public static ExperimentContainer fromJson(JSONObject json, ApptimizeContext context) throws JSONException, ConfigException {
        // getInt and getJSONArray throw JSONException when the key is missing or has the wrong
        // type, so a version and a list of upload targets are both required.
        int version = json.getInt(VERSION_KEY);
        List<String> uploadTargets = new ArrayList<>();
        JSONArray targets = json.getJSONArray(UPLOAD_TARGETS_KEY);
        for (int i = 0; i < targets.length(); i++) {
            uploadTargets.add(targets.getString(i));
        }
        Map<String, List<Condition>> attributes = new HashMap<>();
        // optJSONObject returns null when the key is absent, which leaves the attribute map empty
        // rather than failing.
        JSONObject attributesJson = json.optJSONObject(ATTRIBUTES_KEY);
        if (attributesJson != null) {
            Iterator<String> names = attributesJson.keys();
            while (names.hasNext()) {
                String name = names.next();
                attributes.put(name, parseList(attributesJson.getJSONArray(name), context, Condition::fromJson));
            }
        }
        // The rules list is required because getJSONArray throws when it is absent. The other four
        // lists use optJSONArray, and parseList turns a null array into an empty list.
        List<SamplingRule> rules = parseList(json.getJSONArray(RULES_KEY), context, SamplingRule::fromJson);
        List<ConfigSet> defaults = parseList(json.optJSONArray(DEFAULTS_KEY), context, ConfigSet::fromJson);
        List<Experiment> experiments = parseList(json.optJSONArray(EXPERIMENTS_KEY), context, Experiment::fromJson);
        List<Bucket> buckets = parseList(json.optJSONArray(BUCKETS_KEY), context, Bucket::fromJson);
        List<Reference> references = parseList(json.optJSONArray(REFERENCES_KEY), context, Reference::fromJson);
        // The whole input object is passed to RequiredConditions.fromJson and is also stored as
        // keys.
        return new ExperimentContainer(json, version, Collections.unmodifiableList(uploadTargets), RequiredConditions.fromJson(json, context), Collections.unmodifiableMap(attributes),
                rules, defaults, experiments, buckets, references);
    }

    /**
     * This interface exists because java.util.function types cannot throw checked exceptions, and
     * the fromJson method references passed in declare JSONException and ConfigException.
     */
    private interface Parser<T> {
        T parse(JSONObject json, ApptimizeContext context) throws JSONException, ConfigException;
    }

    private static <T> List<T> parseList(JSONArray array, ApptimizeContext context, Parser<T> parser) throws JSONException, ConfigException {
        List<T> items = new ArrayList<>();
        // A null array gives an empty list. An element that fails to parse throws out of the loop,
        // so no partial list is returned.
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(parser.parse(array.getJSONObject(i), context));
        }
        return Collections.unmodifiableList(items);
    }

    public JSONObject getKeys() throws JSONException {
        // Serializing to a string and parsing it back produces a deep copy, so a caller that
        // changes the result does not alter the stored object.
        return new JSONObject(keys.toString());
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public List<String> getUploadTargets() {
        return uploadTargets;
    }

    public List<Condition> getConditions() {
        return conditions.getConditions();
    }

    public Map<String, List<Condition>> getAttributes() {
        return attributes;
    }

    public List<Experiment> getExperiments() {
        return experiments;
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }

    public Iterable<Reference> getReferences() {
        return references;
    }

    /**
     * A new list is built on every call. Order is pre-order: the defaults' subtrees come first,
     * then the rules' subtrees.
     */
    public List<TestVariant> getTests() {
        List<TestVariant> tests = new ArrayList<>();
        collectTests(getChildren(), tests);
        return tests;
    }

    private static void collectTests(List<RuleNode> nodes, List<TestVariant> tests) {
        for (RuleNode node : nodes) {
            if (node instanceof TestVariant) {
                tests.add((TestVariant) node);
            }
            // Recursion also enters a TestVariant's own children, so nested variants are collected
            // too.
            collectTests(node.getChildren(), tests);
        }
    }

    /**
     * This is a linear search that rebuilds the whole test list on each call. With duplicate ids
     * the first one in tree order wins, and it returns null when nothing matches.
     */
    public TestVariant getTest(long id) {
        for (TestVariant test : getTests()) {
            if (test.getVariantId() == id) {
                return test;
            }
        }
        return null;
    }

    @Override
    public boolean accept(SelectorVisitor visitor) {
        // Double dispatch: the visitor gets the concrete container type, and its boolean result is
        // returned unchanged.
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        // A fresh list is returned, so callers cannot change the stored lists through it. Defaults
        // come before rules.
        List<RuleNode> children = new ArrayList<RuleNode>(defaults);
        children.addAll(rules);
        return children;
    }
}
