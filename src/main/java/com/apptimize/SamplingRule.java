/*
 * Splits users into 1000 buckets by hashing a seed with a namespace and a name, and holds the rule
 * sets that apply under that sampling. It reads and writes itself as JSON made of a seed string
 * and an array of rule sets, each handled by RuleSet. As a tree node, its children are those rule
 * sets.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SamplingRule implements RuleNode {
    static final int BUCKET_COUNT = 1000;
    private static final String SEED_KEY = "";
    private static final String RULE_SETS_KEY = "";

    private final String seed;
    private final List<RuleSet> ruleSets;

    SamplingRule(String seed, List<RuleSet> ruleSets) {
        this.seed = seed;
        // Copied and wrapped read-only, so later changes to the caller's list have no effect.
        this.ruleSets = Collections.unmodifiableList(new ArrayList<>(ruleSets));
    }

    static SamplingRule fromJson(JSONObject json, ApptimizeContext context) throws JSONException {
        List<RuleSet> ruleSets = new ArrayList<>();
        // getJSONArray and getString throw JSONException when their key is missing, so both keys
        // are required, unlike the optional fields of RuleSet.
        JSONArray array = json.getJSONArray(RULE_SETS_KEY);
        for (int i = 0; i < array.length(); i++) {
            ruleSets.add(RuleSet.fromJson(array.getJSONObject(i), context));
        }
        return new SamplingRule(json.getString(SEED_KEY), ruleSets);
    }

    JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (RuleSet ruleSet : ruleSets) {
            array.put(ruleSet.toJson());
        }
        return new JSONObject().put(SEED_KEY, seed).put(RULE_SETS_KEY, array);
    }

    Integer bucketFor(String name, String namespace) {
        // A null name yields null, meaning no bucket.
        if (name == null) {
            return null;
        }
        CRC32 crc = new CRC32();
        // The order seed, namespace, name is part of the hash, and a different seed reshuffles
        // every bucket. getBytes uses the platform default charset.
        crc.update((seed + namespace + name).getBytes());
        // CRC32 returns an unsigned 32-bit value as a long, so the remainder falls in 0 to 999.
        // For example, a checksum of 123456789 gives bucket 789.
        return (int) (crc.getValue() % BUCKET_COUNT);
    }

    @Override
    public boolean accept(SelectorVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        // Returns a new mutable copy on each call, typed as RuleNode.
        return new ArrayList<RuleNode>(ruleSets);
    }
}
