package com.apptimize;

import java.util.List;

// A rule-tree node carrying its force spec and its conditions (base of Config and ConfigSet).
abstract class ConditionalNode implements RuleNode, Configurable {
    final StyleSpec forceSpec;
    final ItemList conditions;

    ConditionalNode(StyleSpec forceSpec, ItemList conditions) {
        this.forceSpec = forceSpec != null ? forceSpec : StyleSpec.DEFAULT;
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
