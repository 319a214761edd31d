/*
 * fromJson reads each part of a rule set from its own key and falls back to empty values when an
 * optional key is absent. toJson writes back only the parts that are non-empty and delegates the
 * condition keys to ForceConditions and RequiredConditions. Sampling rules parse and write their
 * nested rule sets through this class again, so JSON nesting maps to recursion. As a RuleNode, the
 * rule set exposes its variants followed by its sampling rules as children, which lets a
 * SelectorVisitor walk the whole tree.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rule set: the bucket ranges it samples, force and required conditions, variants,
 * nested sampling rules and an optional event binding. Converts to and from JSON.
 */
public class RuleSet implements Configurable, RuleNode {

	/**
	 * The bucket ranges the rule set samples.
	 */
	private final RangeList sampleRanges;

	/**
	 * Conditions that force the rule set.
	 */
	private final ForceConditions forceSpec;

	/**
	 * Conditions the rule set requires.
	 */
	private final RequiredConditions conditions;

	/**
	 * Variants.
	 */
	private final List<TestVariant> variants;
	/**
	 * Nested sampling rules.
	 */
	private final List<SamplingRule> samplingRules;

	/** Optional event binding; may be null. */
	private final EventBinding eventBinding;

	/**
	 * Private, so fromJson is the only way to build one. It passes fresh mutable lists for
	 * variants and sampling rules, and the getters return those lists without copying.
	 */
	private RuleSet(final RangeList sampleRanges,
						final ForceConditions forceSpec,
						final RequiredConditions conditions,
						final List<TestVariant> variants,
						final List<SamplingRule> samplingRules,
						final EventBinding eventBinding) {
		this.sampleRanges = sampleRanges;
		this.forceSpec = forceSpec;
		this.conditions = conditions;
		this.variants = variants;
		this.samplingRules = samplingRules;
		this.eventBinding = eventBinding;
	}

	public JSONObject toJson() throws JSONException {
		final int guard = FlowFlags.state;
		final JSONObject json = new JSONObject();

		// Empty ranges add no key; fromJson then falls back to RangeList.empty().
		if(!this.sampleRanges.getRanges().isEmpty()) {
			JSONArray array = sampleRanges.toJson();
			json.put(messages[3], array);
		}
		// Each of these adds its own keys to the same top-level object, and RequiredConditions
		// adds nothing when it holds no conditions.
		this.forceSpec.writeTo(json);
		this.conditions.writeTo(json);
		if(!this.variants.isEmpty()) {
			final JSONArray array = new JSONArray();
			for(TestVariant variant : this.variants) {
				array.put(variant.toJson());
				if(guard != 0) {
					break;
				}
			}
			json.put(messages[2], array);
		}
		if(!samplingRules.isEmpty()) {
			JSONArray array = new JSONArray();
			for(SamplingRule samplingRule : samplingRules) {
				array.put(samplingRule.toJson());
				if(guard != 0) {
					break;
				}
			}
			json.put(messages[0], array);
		}
		if(eventBinding != null) {
			json.put(messages[1], eventBinding.toJson());
		}
		return json;
	}

	public static RuleSet fromJson(final JSONObject json, final ApptimizeContext context) throws JSONException {
		final int guard = FlowFlags.state;
		RangeList sampleRanges = RangeList.empty();
		// optJSONArray returns null for a missing key or a non-array value, and either case keeps
		// the empty range list.
		JSONArray rangeArray = json.optJSONArray(messages[6]);
		if(rangeArray != null) {
			sampleRanges = RangeList.fromJson(rangeArray);
		}
		// Both condition sets are read from the same top-level object, not from a nested one.
		ForceConditions forceSpec = ForceConditions.fromJson(json, context);
		RequiredConditions conditions = RequiredConditions.fromJson(json, context);
		List<TestVariant> variantList = new ArrayList<TestVariant>();
		JSONArray variantArray = json.optJSONArray(messages[7]);
		if(variantArray != null) {
			for(int i = 0; i < variantArray.length(); ++i) {
				// getJSONObject throws JSONException for an element that is not an object, which
				// aborts the whole parse.
				variantList.add(TestVariant.fromJson(variantArray.getJSONObject(i), context));
				if(guard != 0) {
					break;
				}
			}
		}
		List<SamplingRule> samplingRuleList = new ArrayList<SamplingRule>();
		JSONArray samplingRuleArray = json.optJSONArray(messages[4]);
		if(samplingRuleArray != null) {
			for(int j = 0; j < samplingRuleArray.length(); ++j) {
				// Each SamplingRule parses its own rule sets by calling back into
				// RuleSet.fromJson, so deep nesting recurses through these two methods.
				samplingRuleList.add(SamplingRule.fromJson(samplingRuleArray.getJSONObject(j), context));
				if(guard != 0) {
					break;
				}
			}
		}
		// Stays null when the key is absent or not an object; getEventBinding then returns null.
		EventBinding eventBinding = null;
		JSONObject bindingObj = json.optJSONObject(messages[5]);
		if(bindingObj != null) {
			eventBinding = EventBinding.fromJson(bindingObj);
		}
		return new RuleSet(sampleRanges, forceSpec, conditions, variantList, samplingRuleList,
				eventBinding);
	}

	/**
	 * Force conditions are reported as the any-of set and required conditions as the all-of set.
	 */
	@Override
	public List<Condition> getAnyConditions() {
		return forceSpec.getConditions();
	}

	@Override
	public List<Condition> getAllConditions() {
		return conditions.getConditions();
	}

	public RangeList getSampleRanges() {
		return sampleRanges;
	}

	/**
	 * Returns the internal mutable list built by fromJson, so changes made by a caller alter this
	 * rule set.
	 */
	public List<TestVariant> getVariants() {
		return variants;
	}

	public List<SamplingRule> getSamplingRules() {
		return samplingRules;
	}

	public EventBinding getEventBinding() {
		return eventBinding;
	}

	@Override
	public boolean accept(SelectorVisitor v) {
		return v.visit(this);
	}

	@Override
	public List<RuleNode> getChildren() {
		// Variants come first and sampling rules second, so a visitor walks them in that order.
		// Each call returns a new read-only list.
		final List<RuleNode> children = new ArrayList<RuleNode>();
		children.addAll(getVariants());
		children.addAll(getSamplingRules());
		return Collections.unmodifiableList(children);
	}

	/**
	 * Filled by the static block below before any use; toJson and fromJson read their keys from it
	 * by index.
	 */
	private static final String[] messages;

	// Decode the obfuscated strings
	static {
		final String[] encoded = {"", "", "", "", "", "", "", ""};
		for(int n = 0; n < encoded.length; n++) {
			final char[] chars = encoded[n].toCharArray();
			for(int i = 0; i < chars.length; i++) {
				final int key;
				switch(i % 5) {
					case 0:
						key = 81;
						break;
					case 1:
						key = 70;
						break;
					case 2:
						key = 32;
						break;
					case 3:
						key = 59;
						break;
					default:
						key = 46;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			// Interned, so each key is shared with any equal interned string.
			encoded[n] = new String(chars).intern();
		}
		messages = encoded;
	}

}
