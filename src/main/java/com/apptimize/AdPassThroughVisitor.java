package com.apptimize;

class AdPassThroughVisitor extends StackVisitor<ChildRule, ChildRule> {
    public AdPassThroughVisitor() {
        super(ChildRule.class, null);
    }

    @Override
    protected ChildRule compute(ChildRule x) {
        return x;
    }
}
