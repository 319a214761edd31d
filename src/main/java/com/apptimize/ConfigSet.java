/*
 * Rule node that groups configs under an id, with its own force and required conditions. Its
 * configs are its children in the rule tree.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigSet extends ConditionalNode {
    private static final String ID_KEY = "";
    private static final String CONFIGS_KEY = "";

    final long id;
    final List<Config> configs;

    ConfigSet(ForceConditions forceSpec, RequiredConditions conditions, long id, List<Config> configs) {
        super(forceSpec, conditions);
        this.id = id;
        // Copies into an unmodifiable list, so later changes to the caller's list do not affect
        // this set.
        this.configs = Collections.unmodifiableList(new ArrayList<>(configs));
    }

    static ConfigSet fromJson(JSONObject json, ApptimizeContext context) throws JSONException {
        // Throws if the id or the configs array is missing, or if any config fails to parse.
        return new ConfigSet(ForceConditions.fromJson(json, context), RequiredConditions.fromJson(json, context), json.getLong(ID_KEY), Config.parseList(json.getJSONArray(CONFIGS_KEY), context));
    }

    long getId() {
        return id;
    }

    @Override
    public boolean accept(SelectorVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<RuleNode> getChildren() {
        // Returns a fresh list on each call, widened to RuleNode.
        return new ArrayList<RuleNode>(configs);
    }
}
