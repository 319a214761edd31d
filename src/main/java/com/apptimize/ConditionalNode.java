package com.apptimize;

import java.util.List;

// A rule-tree node carrying its force spec and its conditions (base of Config and ConfigSet).
abstract class ConditionalNode implements RuleNode, Configurable {
    final ForceConditions forceSpec;
    final ItemList conditions;

    ConditionalNode(ForceConditions forceSpec, ItemList conditions) {
        this.forceSpec = forceSpec != null ? forceSpec : ForceConditions.DEFAULT;
        this.conditions = conditions != null ? conditions : ItemList.EMPTY;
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
