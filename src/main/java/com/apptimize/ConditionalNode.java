package com.apptimize;

import java.util.List;

// A rule-tree node carrying its force spec and its conditions (base of Config and ConfigSet).
abstract class ConditionalNode implements RuleNode, Configurable {
    final ForceConditions forceSpec;
    final RequiredConditions conditions;

    ConditionalNode(ForceConditions forceSpec, RequiredConditions conditions) {
        this.forceSpec = forceSpec != null ? forceSpec : ForceConditions.DEFAULT;
        this.conditions = conditions != null ? conditions : RequiredConditions.EMPTY;
    }

    @Override
    public List<Condition> getAnyConditions() {
        return forceSpec.getConditions();
    }

    @Override
    public List<Condition> getAllConditions() {
        return conditions.getConditions();
    }
}
